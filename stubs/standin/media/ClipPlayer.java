// Part of the stand-in for the phone's media playback (see javax.microedition.media.Manager in stubs/): a JSR-135
// javax.microedition.media.Player that decodes nothing. It plays a clip of known length against the wall clock: the
// media time runs while it is STARTED, and once the clip's length has played it sends END_OF_MEDIA (after as many
// loops as setLoopCount asked for) and goes back to PREFETCHED. It hands out a VolumeControl, and a VideoControl for
// video. Listeners get their events in order on the player's own thread, never while the player is locked.
package standin.media;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

public final class ClipPlayer implements Player, Runnable {

    private static final String CONTROL_PACKAGE = "javax.microedition.media.control.";

    private final String contentType;
    private final long duration;                      // microseconds
    private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
    private final Vector<Object> events = new Vector<Object>(); // pending events: name, data, name, data, ...
    private final Volume volume = new Volume();
    private final Video video;
    private final MIDletContext context;              // the creating MIDlet's, for the listeners' calls

    private int state = UNREALIZED;
    private long mediaTime;                           // microseconds, as of startedAt while STARTED
    private long startedAt;                           // wall-clock milliseconds
    private int loopCount = 1;
    private int loopsLeft;                            // -1: for ever

    public ClipPlayer(String contentType, long duration) {
        this.contentType = contentType;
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
        if (mediaTime == 0) {
            loopsLeft = loopCount;
        }
        startedAt = System.currentTimeMillis();
        state = STARTED;
        post(PlayerListener.STARTED, Long.valueOf(mediaTime));
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            mediaTime = currentTime();
            state = PREFETCHED;
            post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            mediaTime = currentTime();
            state = PREFETCHED;
            post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        if (state == STARTED) {
            mediaTime = currentTime();
        }
        state = CLOSED;
        post(PlayerListener.CLOSED, null);
        MIDletBridge.removeMediaPlayer(this);
    }

    /** Moves to a media time, clamped to 0..duration; returns the time set. */
    public synchronized long setMediaTime(long now) throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player not realized");
        }
        mediaTime = now < 0 ? 0 : now > duration ? duration : now;
        startedAt = System.currentTimeMillis();
        notifyAll();
        return mediaTime;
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

    public synchronized String getContentType() {
        checkRealized();
        return contentType;
    }

    /** Plays the clip count times (-1: until stopped). 0 is not allowed. */
    public synchronized void setLoopCount(int count) {
        checkOpen();
        if (state == STARTED) {
            throw new IllegalStateException("player started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        loopCount = count;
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

    public synchronized Control[] getControls() {
        checkRealized();
        return video == null ? new Control[] { volume } : new Control[] { volume, video };
    }

    /** "VolumeControl" or "VideoControl" (video only), bare or with the javax.microedition.media.control package. */
    public synchronized Control getControl(String controlType) {
        if (controlType == null) {
            throw new IllegalArgumentException("control type is null");
        }
        checkRealized();
        String name = controlType.indexOf('.') < 0 ? CONTROL_PACKAGE + controlType : controlType;
        if (name.equals(CONTROL_PACKAGE + "VolumeControl")) {
            return volume;
        }
        if (name.equals(CONTROL_PACKAGE + "VideoControl")) {
            return video;
        }
        return null;
    }

    /** The player's thread: ends the clip when its time is up and hands the events to the listeners. */
    public void run() {
        if (context != null) {
            MIDletBridge.setThreadMIDletContext(context);
        }
        while (true) {
            String event;
            Object data;
            PlayerListener[] targets;
            synchronized (this) {
                while (events.isEmpty()) {
                    if (state == CLOSED) {
                        return;
                    }
                    long left = state == STARTED ? (duration - currentTime() + 999) / 1000 : 0;
                    if (state == STARTED && left <= 0) {
                        reachEnd();
                        continue;
                    }
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                event = (String) events.elementAt(0);
                data = events.elementAt(1);
                events.removeElementAt(0);
                events.removeElementAt(0);
                targets = new PlayerListener[listeners.size()];
                listeners.copyInto(targets);
            }
            for (int i = 0; i < targets.length; i++) {
                try {
                    targets[i].playerUpdate(this, event, data);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Called locked, when a started clip has played to its end: loop again, or stop at the end.
    private void reachEnd() {
        post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
        if (loopsLeft == -1 || loopsLeft > 1) {
            if (loopsLeft > 1) {
                loopsLeft--;
            }
            mediaTime = 0;
            startedAt = System.currentTimeMillis();
        } else {
            mediaTime = duration;
            state = PREFETCHED;
        }
    }

    private long currentTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        long now = mediaTime + (System.currentTimeMillis() - startedAt) * 1000L;
        return now < duration ? now : duration;
    }

    // Called locked.
    private void post(String event, Object data) {
        events.addElement(event);
        events.addElement(data);
        notifyAll();
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    private void checkRealized() {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player not realized");
        }
    }

    /** Volume 0..100 (100 at first) and mute; a change is reported as VOLUME_CHANGED. */
    private final class Volume implements VolumeControl {
        private int level = 100;
        private boolean muted;

        public int setLevel(int newLevel) {
            synchronized (ClipPlayer.this) {
                newLevel = newLevel < 0 ? 0 : newLevel > 100 ? 100 : newLevel;
                if (newLevel != level) {
                    level = newLevel;
                    post(PlayerListener.VOLUME_CHANGED, this);
                }
                return level;
            }
        }

        public int getLevel() {
            synchronized (ClipPlayer.this) {
                return level;
            }
        }

        public void setMute(boolean mute) {
            synchronized (ClipPlayer.this) {
                if (mute != muted) {
                    muted = mute;
                    post(PlayerListener.VOLUME_CHANGED, this);
                }
            }
        }

        public boolean isMuted() {
            synchronized (ClipPlayer.this) {
                return muted;
            }
        }
    }

    /** Where and how the video would be shown; it keeps and checks the settings, as it draws nothing. */
    private final class Video implements VideoControl {
        private Canvas canvas;
        private int x;
        private int y;
        private int width;
        private int height;
        private boolean fullScreen;
        private boolean visible;

        public Object initDisplayMode(int mode, Object arg) {
            synchronized (ClipPlayer.this) {
                if (canvas != null) {
                    throw new IllegalStateException("display mode already set");
                }
                if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
                    throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
                }
                canvas = (Canvas) arg;
                width = canvas.getWidth();
                height = canvas.getHeight();
                return null;
            }
        }

        public void setDisplayLocation(int newX, int newY) {
            synchronized (ClipPlayer.this) {
                checkMode();
                x = newX;
                y = newY;
            }
        }

        public void setDisplaySize(int newWidth, int newHeight) throws MediaException {
            synchronized (ClipPlayer.this) {
                checkMode();
                if (newWidth < 1 || newHeight < 1) {
                    throw new IllegalArgumentException("display size " + newWidth + "x" + newHeight);
                }
                width = newWidth;
                height = newHeight;
            }
        }

        public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
            synchronized (ClipPlayer.this) {
                checkMode();
                fullScreen = fullScreenMode;
            }
        }

        public void setVisible(boolean show) {
            synchronized (ClipPlayer.this) {
                checkMode();
                visible = show;
            }
        }

        private void checkMode() {
            if (canvas == null) {
                throw new IllegalStateException("initDisplayMode not called");
            }
        }

        public String toString() {
            return "video " + (visible ? "shown" : "hidden") + (fullScreen ? " full screen" : " at " + x + "," + y
                    + " " + width + "x" + height);
        }
    }
}
