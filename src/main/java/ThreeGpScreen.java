/*
 * Plays one ad's 3GPP video full screen between the operator logo at the top and the brand logo at
 * the bottom. The constructor builds and realizes the player from the ad bytes that AdPlayerCanvas
 * supplies, and showNotify starts playback. When the clip ends, playerUpdate sends an impression,
 * saves it with the server's result code, and then either shows the failure form or dials the
 * number the user entered.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

// Ad screen of the free call on the "3gp" format: plays the selected ad's video,
// then reports the impression and places the call as AdPlayerCanvas does
public final class ThreeGpScreen extends Canvas implements PlayerListener
{
    private mAdCall adCall;
    private int adIndex;
    private Player player;

    public ThreeGpScreen(mAdCall midlet, int index)
    {
        adCall = midlet;
        adIndex = index;
        setFullScreenMode(true);
        try
        {
            // AdPlayerCanvas is created on demand because its getSegmentBytes supplies the video
            // bytes for this row.
            if (adCall.adPlayer == null)
                adCall.adPlayer = new AdPlayerCanvas(adCall);
            player = Manager.createPlayer(new ByteArrayInputStream(adCall.adPlayer.getSegmentBytes(adIndex)), "video/3gpp");
            player.addPlayerListener(this);
            // The player must be realized before its VideoControl can be obtained.
            player.realize();
            VideoControl videoControl = (VideoControl)player.getControl("VideoControl");
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            // The video sits between the logos: with logo heights 20 and 30 on a 240x320 screen,
            // it starts at y 22 and is 320-20-30-3 = 267 pixels high.
            videoControl.setDisplayLocation(0, adCall.operatorLogo.getHeight() + 2);
            videoControl.setDisplaySize(getWidth(), getHeight() - adCall.operatorLogo.getHeight() - adCall.brandLogo.getHeight() - 3);
            videoControl.setVisible(true);
        }
        catch (Exception e)
        {
            System.out.println("Error in 3gp player " + e);
        }
    }

    protected final void paint(Graphics graphics)
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        try
        {
            graphics.drawImage(adCall.operatorLogo, 0, 0, 0);
            graphics.drawImage(adCall.brandLogo, 0, getHeight() - adCall.brandLogo.getHeight() - 1, 0);
        }
        catch (Exception ignored) { }
    }

    protected final void showNotify()
    {
        try
        {
            // Runs each time the screen is shown, so playback resumes after the screen has been
            // hidden.
            player.start();
        }
        catch (Exception e)
        {
            adCall.displayExitAlert("Error in video play " + e);
        }
    }

    public final void playerUpdate(Player updatedPlayer, String event, Object eventData)
    {
        // Only the end of the clip triggers reporting; other player events are ignored.
        if (!PlayerListener.END_OF_MEDIA.equals(event))
            return;
        Impression impression = new Impression();
        // Stays 1 if any step of building or sending fails, which counts as a failed impression.
        int resultCode = 1;
        try
        {
            impression.adId = Integer.parseInt(adCall.adConfig.adIds[adIndex]);
            impression.transactionId = adCall.generateTransID();
            impression.timestamp = System.currentTimeMillis();
            impression.mdn = adCall.versionStore.mdn.toLowerCase();
            impression.bPartyMdn = adCall.callNumber;
            // getDuration returns microseconds, so 4,000,000 becomes 4 seconds, recorded as fully
            // watched.
            impression.duration = (int)(player.getDuration() / 1000000L);
            impression.watched = impression.duration;
            impression.status = 1;
            byte[] response = adCall.adPlayer.sendImpression(impression);
            // The first character of the reply is the result code, e.g. "0#Impression recorded"
            // gives 0.
            resultCode = Integer.parseInt("" + new String(response).trim().charAt(0));
        }
        catch (Exception ignored) { }
        // The saved impression carries the server's code in place of the 1 that was sent.
        impression.status = resultCode;
        try
        {
            ImpressionStore store = ImpressionStore.getInstance();
            store.addImpression(impression);
            store.save();
        }
        catch (Exception e)
        {
            System.out.println("Exception in saving trans RMS" + e);
        }
        // A nonzero code shows form 46 only when displayAlertOnImpressionFailed is set; otherwise
        // the call is placed anyway.
        if (resultCode != 0 && adCall.versionStore.displayAlertOnImpressionFailed)
            adCall.ShowFormScreen(46);
        else
            adCall.adPlayer.placeCall(adCall.callNumber);
    }

    void stopPlayer()
    {
        try
        {
            player.stop();
        }
        catch (Exception ignored) { }
    }

    void closePlayer()
    {
        try
        {
            player.close();
        }
        catch (Exception ignored) { }
    }
}
