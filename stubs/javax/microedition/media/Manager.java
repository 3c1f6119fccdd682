// Stand-in for the phone's media playback: JSR-135 (MMAPI) javax.microedition.media.Manager. MicroEmulator 2.0.4's own
// Manager has no video player (createPlayer(stream, "video/3gpp") returns null), so this class goes on the emulator's
// class path ahead of microemulator.jar and replaces it. It gives players (standin.media.ClipPlayer) for the content
// types the ad screens ask for: video/3gpp, video/3gp, audio/mpeg and audio/mp3. A player decodes nothing: it reads the
// clip's length from its data and plays it against the wall clock, with the states, controls and end event of a device.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

import standin.media.ClipPlayer;
import standin.media.MediaLength;

public final class Manager {

    private static final String[] CONTENT_TYPES = { "video/3gpp", "video/3gp", "audio/mpeg", "audio/mp3" };

    /**
     * A player for the media in the stream, which is read to its end here. Other content types and data whose length
     * cannot be read give a MediaException.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        // A null type gives a MediaException here, where MMAPI's Manager tries to work out the
        // type itself.
        if (!isSupported(type)) {
            throw new MediaException("unsupported content type: " + type);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream(8192);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) >= 0) {
            data.write(buffer, 0, n);
        }
        Player player = new ClipPlayer(type, MediaLength.of(type, data.toByteArray()));
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    private static boolean isSupported(String type) {
        for (int i = 0; i < CONTENT_TYPES.length; i++) {
            if (CONTENT_TYPES[i].equals(type)) {
                return true;
            }
        }
        return false;
    }
}
