// Part of the stand-in for the phone's media playback (see javax.microedition.media.Manager in stubs/): a JSR-135
// javax.microedition.media.Player that decodes nothing. It plays a clip of known length against the wall clock: the
// media time runs while it is STARTED, and once the clip's length has played it sends END_OF_MEDIA and goes back to
// PREFETCHED. It hands out a VolumeControl, and a VideoControl for video. Listeners get the event on the player's own
// thread, never while the player is locked. Members that mAdCall does not call have the shortest legal body.
package standin.media;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

public final class ClipPlayer implements Player, Runnable {

    private final long duration;                      // microseconds
    private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
    private final Volume volume = new Volume();
    private final Video video;
    private final MIDletContext context;              // the creating MIDlet's, for the listeners' calls

    private int state = UNREALIZED;
    private long mediaTime;                           // microseconds, as of startedAt while STARTED
    private long startedAt;                           // wall-clock milliseconds

    public ClipPlayer(String contentType, long duration) {
        this.duration = duration;
        this.video = contentType.startsWith("video/") ? new Video() : null;
        this.context = MIDletBridge.getMIDletContext();
        Thread thread = new Thread(this, "ClipPlayer " + contentType);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    /** Starts playing; from the beginning if the clip had played to its end. */
    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        if (mediaTime >= duration) {
            mediaTime = 0;
        }
        startedAt = System.currentTimeMillis();
        state = STARTED;
        notifyAll();
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            mediaTime = currentTime();
            state = PREFETCHED;
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            mediaTime = currentTime();
            state = PREFETCHED;
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        state = CLOSED;
        notifyAll();
        MIDletBridge.removeMediaPlayer(this);
    }

    /**
     * Always throws here, where MMAPI's Player moves the media time when the content allows it.
     */
    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("not supported");
    }

    public synchronized long getMediaTime() {
        checkOpen();
        return currentTime();
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        checkOpen();
        return duration;
    }

    /**
     * Gives null, where MMAPI's Player gives the content type once realized.
     */
    public String getContentType() {
        return null;
    }

    /**
     * Ignored, so a clip plays once, where MMAPI's Player repeats it count times.
     */
    public void setLoopCount(int count) {
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        checkOpen();
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        checkOpen();
        listeners.removeElement(listener);
    }

    /**
     * Null here, where MMAPI's Player gives an array, empty if it has no controls.
     */
    public Control[] getControls() {
        return null;
    }

    /** "VolumeControl", or "VideoControl" (null for audio). */
    public synchronized Control getControl(String controlType) {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player not realized");
        }
        // Only short names match here; MMAPI also accepts names with the
        // javax.microedition.media.control package.
        if (controlType.equals("VolumeControl")) {
            return volume;
        }
        return controlType.equals("VideoControl") ? video : null;
    }

    /** The player's thread: ends the clip when its time is up and hands END_OF_MEDIA to the listeners. */
    public void run() {
        if (context != null) {
            MIDletBridge.setThreadMIDletContext(context);
        }
        while (true) {
            PlayerListener[] targets;
            synchronized (this) {
                while (state != STARTED || currentTime() < duration) {
                    if (state == CLOSED) {
                        return;
                    }
                    try {
                        wait(state == STARTED ? (duration - currentTime() + 999) / 1000 : 0);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                mediaTime = duration;
                state = PREFETCHED;
                targets = new PlayerListener[listeners.size()];
                listeners.copyInto(targets);
            }
            for (int i = 0; i < targets.length; i++) {
                try {
                    // the constant itself: mAdCall compares the event by identity
                    targets[i].playerUpdate(this, PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private long currentTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        long now = mediaTime + (System.currentTimeMillis() - startedAt) * 1000L;
        return now < duration ? now : duration;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    /** Volume 0..100, 100 at first. */
    private final class Volume implements VolumeControl {
        private int level = 100;

        public int setLevel(int newLevel) {
            synchronized (ClipPlayer.this) {
                level = newLevel < 0 ? 0 : newLevel > 100 ? 100 : newLevel;
                return level;
            }
        }

        public int getLevel() {
            synchronized (ClipPlayer.this) {
                return level;
            }
        }

        public void setMute(boolean mute) {
        }

        public boolean isMuted() {
            return false;
        }
    }

    /** Where the video would be shown: it draws nothing, so it keeps nothing. */
    private final class Video implements VideoControl {

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public void setDisplaySize(int width, int height) {
        }

        public void setDisplayFullScreen(boolean fullScreenMode) {
        }

        public void setVisible(boolean visible) {
        }
    }
}
