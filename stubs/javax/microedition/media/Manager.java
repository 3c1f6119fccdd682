// Stand-in for the phone's media playback: JSR-135 (MMAPI) javax.microedition.media.Manager. MicroEmulator 2.0.4's own
// Manager has no video player (createPlayer(stream, "video/3gpp") returns null), so this class goes on the emulator's
// class path ahead of microemulator.jar and replaces it. It gives players (standin.media.ClipPlayer) for the content
// types the ad screens ask for: video/3gpp, video/3gp, audio/mpeg and audio/mp3. A player decodes nothing: it reads the
// clip's length from its data and plays it against the wall clock, with the states, controls and events of a device.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

import standin.media.ClipPlayer;
import standin.media.MediaLength;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final String[] CONTENT_TYPES = { "video/3gpp", "video/3gp", "audio/mpeg", "audio/mp3" };

    private static final String[] PROTOCOLS = { "http", "https" };

    private static PCTone tone;

    /** The content types playable over the given protocol (all of them for null). */
    public static String[] getSupportedContentTypes(String protocol) {
        if (protocol == null || indexOf(PROTOCOLS, protocol.toLowerCase()) >= 0) {
            return CONTENT_TYPES.clone();
        }
        return new String[0];
    }

    /** The protocols a locator may name for the given content type (all of them for null). */
    public static String[] getSupportedProtocols(String contentType) {
        if (contentType == null || indexOf(CONTENT_TYPES, baseType(contentType)) >= 0) {
            return PROTOCOLS.clone();
        }
        return new String[0];
    }

    /**
     * A player for the media at an http or https locator. The content type is the one the server names, or else the
     * one the data shows.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        int colon = locator.indexOf(':');
        String protocol = colon < 0 ? "" : locator.substring(0, colon).toLowerCase();
        if (indexOf(PROTOCOLS, protocol) < 0) {
            throw new MediaException("unsupported locator: " + locator);
        }
        ContentConnection connection = (ContentConnection) Connector.open(locator, Connector.READ);
        try {
            String type = connection.getType();
            InputStream in = connection.openInputStream();
            try {
                byte[] data = readAll(in);
                if (type == null || indexOf(CONTENT_TYPES, baseType(type)) < 0) {
                    type = null;
                }
                return newPlayer(data, type);
            } finally {
                in.close();
            }
        } finally {
            connection.close();
        }
    }

    /**
     * A player for the media in the stream, which is read to its end here. With a null content type the type is
     * taken from the data. Unsupported types and data whose length cannot be read give a MediaException.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        if (type != null && indexOf(CONTENT_TYPES, baseType(type)) < 0) {
            throw new MediaException("unsupported content type: " + type);
        }
        return newPlayer(readAll(stream), type == null ? null : baseType(type));
    }

    /** Plays a tone: note 0..127 (69 is A4, 440 Hz), duration in milliseconds, volume 0..100. */
    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (note < 0 || note > 127) {
            throw new IllegalArgumentException("note out of range: " + note);
        }
        if (duration <= 0) {
            throw new IllegalArgumentException("duration must be positive: " + duration);
        }
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }
        try {
            if (tone == null) {
                tone = new PCTone();
            }
            tone.play(note, duration, volume);
        } catch (RuntimeException e) {
            throw new MediaException("tone device unavailable: " + e);
        }
    }

    private static Player newPlayer(byte[] data, String type) throws MediaException {
        if (type == null) {
            type = MediaLength.guessType(data);
            if (type == null) {
                throw new MediaException("unknown content type");
            }
        }
        Player player = new ClipPlayer(type, MediaLength.of(type, data));
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    // "Video/3GPP; codecs=..." -> "video/3gpp"
    private static String baseType(String type) {
        int semicolon = type.indexOf(';');
        if (semicolon >= 0) {
            type = type.substring(0, semicolon);
        }
        return type.trim().toLowerCase();
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
