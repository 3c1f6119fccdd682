// Stand-in for JSR-135 (MMAPI) javax.microedition.media.control.VideoControl, which MicroEmulator 2.0.4 lacks
// (it carries only the MIDP 2.0 media subset). Only the members the ad screens call.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Extends Control directly, where MMAPI's VideoControl extends GUIControl.
 */
public interface VideoControl extends Control {

    /** Display mode: the video is drawn straight onto a Canvas given to initDisplayMode. */
    int USE_DIRECT_VIDEO = 1;

    /** Chooses how the video is shown. With USE_DIRECT_VIDEO the argument is the Canvas to draw on; returns null. */
    Object initDisplayMode(int mode, Object arg);

    /** Places the video's top left corner at (x, y) on the canvas. */
    void setDisplayLocation(int x, int y);

    /** Sets the size the video is shown at. */
    void setDisplaySize(int width, int height) throws MediaException;

    /** Shows the video over the whole screen (true) or in its display area (false). */
    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    /** Shows or hides the video. */
    void setVisible(boolean visible);
}
