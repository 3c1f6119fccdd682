import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStoreException;

// Canvas that plays an audio ad with slide images before the call is placed
public final class AdPlayerCanvas extends Canvas implements Runnable, PlayerListener
{
    private mAdCall adCall;
    private boolean endedFlag;

    private void afterPostProcess()
    {
        try
        {
            if (!playerEnded || !callDisconnected)
                return;
            playerEnded = false;
            if (!adCall.adConfig.openUrlAfterCall[adCall.selectedAdIndex])
            {
                adCall.destroyApp(true);
                adCall.notifyDestroyed();
                return;
            }
            try
            {
                running = false;
                adCall.platformRequest(adCall.adConfig.afterCallUrls[adCall.selectedAdIndex]);
                adCall.destroyApp(true);
                adCall.notifyDestroyed();
            }
            catch (ConnectionNotFoundException e)
            {
                e.printStackTrace();
                adCall.destroyApp(true);
                adCall.notifyDestroyed();
            }
        }
        catch (Exception e)
        {
            adCall.showTimedInfoAlert((new StringBuffer()).append("Error in AfterPostProcess ").append(e).toString()); }
    }

    public AdPlayerCanvas(mAdCall mAdCall)
    {
        resultCode = -1;
        endedFlag = false;
        new Command("Yes", 1, 1);
        new Command("No", 7, 2);
        adIndex = 0;
        font = Font.getFont(32, 0, 8);
        player = null;
        pointerX = 0;
        pointerY = 0;
        textOffset = 0;
        segmentIndex = 0;
        adImage = null;
        mediaStream = null;
        playerCreated = false;
        segmentDuration = 1;
        unitsPerSecond = 1;
        totalDuration = 1;
        tickInterval = 1;
        tickStep = 1;
        firstSegment = true;
        parsedFields = new Vector();
        fieldIndex = 0;
        fieldOffsets = new Vector();
        currentOffset = 0;
        segmentCount = 3;
        adReady = false;
        scriptText = "";
        running = true;
        phase = 0;
        response = null;
        transactionId = "";
        lastMediaSeconds = 0;
        mediaSeconds = 0;
        progress = 0;
        stallCount = 0;
        reportPending = false;
        playerEnded = false;
        responseOk = false;
        resultCode = -1;
        callDisconnected = false;
        adCall = mAdCall;
        adCall.thread_flag = true;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        try
        {
            store = ImpressionStore.getInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        impression = new Impression();
    }

    protected final void paint(Graphics graphics)
    {
        try
        {
            graphics.setFont(font);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(41, 0, 8);
            graphics.fillRect(0, 0, screenWidth, 30);
            if (adCall.operatorLogo != null)
                graphics.drawImage(adCall.operatorLogo, 0, 0, 0);
            graphics.setColor(255, 255, 255);
            String s = (new StringBuffer()).append("").append((player.getDuration() - player.getMediaTime()) / (long)1000000).toString();
            if (s.length() == 1)
                s = (new StringBuffer()).append("0").append(s).toString();
            s = (new StringBuffer()).append("00:").append(s).toString();
            SmallFontDrawer.drawString(graphics, adCall.font11White, s, getWidth() - SmallFontDrawer.stringWidth(s) - 5, adCall.operatorLogo.getHeight() - 11);
            int i = screenHeight - adCall.brandLogo.getHeight() - 1 - font.getHeight() - 5;
            int j = 0;
            if (font.stringWidth("Normal call rates applicable after 1 minute of voice call.          Normal call rates applicable after 1 minute of voice call.") >= screenWidth)
            {
                if (-textOffset <= font.stringWidth("Normal call rates applicable after 1 minute of voice call.          Normal call rates applicable after 1 minute of voice call."))
                    textOffset--;
                else
                    textOffset = screenWidth;
            } else
            {
                textOffset = 1;
            }
            graphics.drawString("Normal call rates applicable after 1 minute of voice call.          Normal call rates applicable after 1 minute of voice call.", j + textOffset, i, 0);
            Image image = adImage;
            try
            {
                if (image != null)
                {
                    int k = (screenWidth - image.getWidth()) / 2;
                    int l = (screenHeight - image.getHeight()) / 2;
                    graphics.drawImage(image, k, l, 0);
                }
            }
            catch (Exception ignored) { }
            graphics.drawImage(adCall.brandLogo, 0, getHeight() - adCall.brandLogo.getHeight() - 1, 0);
        }
        catch (Exception ignored) { }
    }

    public final void pointerReleased(int i, int j)
    {
        try
        {
            if (hasPointerEvents())
            {
                pointerX = i;
                pointerY = j;
                if (pointerX > screenWidth - 50 && pointerX <= screenWidth && pointerY > screenHeight - 50 && pointerY <= screenHeight)
                    keyPressed(-7);
            }
        }
        catch (Exception ignored) { }
    }

    // Splits scriptText on '#' into fields and records the byte offset of each field
    public final void parseScript()
    {
        try
        {
            tokenizer = new CharScanner(scriptText);
            for (; fieldIndex < segmentCount + 2; fieldIndex++)
            {
                try
                {
                    segmentCount = Integer.parseInt((String)parsedFields.elementAt(segmentIndex + 1));
                }
                catch (Exception ignored) { }
                CharScanner source = tokenizer;
                int delimiter = 35;
                int end;
                for (end = source.position; end < source.chars.length; end++)
                {
                    boolean flag = false;
                    switch (delimiter)
                    {
                    default:
                        break;

                    case 35: // '#'
                        switch (source.chars[end])
                        {
                        case 35: // '#'
                            flag = true;
                            break;
                        }
                        break;

                    case 124: // '|'
                        switch (source.chars[end])
                        {
                        case 124: // '|'
                            flag = true;
                            break;

                        case 35: // '#'
                            flag = true;
                            break;
                        }
                        break;

                    case 94: // '^'
                        switch (source.chars[end])
                        {
                        case 35: // '#'
                        case 94: // '^'
                            flag = true;
                            break;

                        case 124: // '|'
                            flag = true;
                            break;
                        }
                        break;
                    }
                    if (flag)
                        break;
                }
                String s;
                if (end >= source.chars.length)
                {
                    s = new String(source.chars, source.position, source.chars.length - source.position);
                    source.position = source.chars.length;
                } else
                {
                    s = new String(source.chars, source.position, end - source.position);
                    source.position = end + 1;
                }
                if (!s.equals(""))
                {
                    parsedFields.addElement(s);
                    if (fieldIndex == 0)
                    {
                        currentOffset = 0;
                    } else
                    if (fieldIndex == 1)
                    {
                        currentOffset = 0;
                    } else
                    if (fieldIndex == 2)
                        currentOffset = Integer.parseInt((String)parsedFields.elementAt(0));
                    else
                        currentOffset += Integer.parseInt((String)parsedFields.elementAt(fieldIndex - 1));
                    fieldOffsets.addElement((new StringBuffer()).append("").append(currentOffset).toString());
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final byte[] getSegmentBytes(int i)
    {
        try
        {
            int j = Integer.parseInt(adCall.adConfig.adIds[i]);
            byte bytes[] = adCall.adConfig.readAdMedia(j);
            return ResponseDecoder.decode(bytes);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private void closePlayer()
    {
        try
        {
            if (player != null)
            {
                if (player.getState() == 400)
                    player.stop();
                if (player.getState() == 300)
                    player.deallocate();
                if (player.getState() == 200 || player.getState() == 100)
                    player.close();
            }
        }
        catch (MediaException ignored) { }
        catch (Exception ignored) { }
    }

    public final void run()
    {
        Thread thread;
        for (thread = Thread.currentThread(); thread == uiThread;)
        {
            if (running)
            {
                try
                {
                    synchronized (this)
                    {
                        wait(tickInterval);
                    }
                        try
                        {
                            repaint();
                            serviceRepaints();
                            try
                            {
                                // the segment's bytes start 3 bytes past its recorded offset
                                int length = Integer.parseInt((String)parsedFields.elementAt(segmentIndex + 2));
                                int offset = Integer.parseInt((String)fieldOffsets.elementAt(segmentIndex + 2)) + 3;
                                mediaBytes = new byte[length];
                                System.arraycopy(rawBytes, offset, mediaBytes, 0, length);
                                if (segmentIndex == 0)
                                    try
                                    {
                                        mediaStream = new ByteArrayInputStream(mediaBytes);
                                        if (player == null)
                                            try
                                            {
                                                try
                                                {
                                                    player = Manager.createPlayer(mediaStream, "audio/mpeg");
                                                    playerCreated = true;
                                                }
                                                catch (Exception e)
                                                {
                                                    try
                                                    {
                                                        player = Manager.createPlayer(mediaStream, "audio/mp3");
                                                        playerCreated = true;
                                                    }
                                                    catch (Exception ignored)
                                                    {
                                                        adCall.showTimedInfoAlert((new StringBuffer()).append("111 Error in createPlayer playAdd==  ").append(e).toString());
                                                    }
                                                }
                                                try
                                                {
                                                    player.addPlayerListener(this);
                                                }
                                                catch (Exception ignored) { }
                                                try
                                                {
                                                    player.realize();
                                                }
                                                catch (Exception ignored) { }
                                                try
                                                {
                                                    volume = (VolumeControl)player.getControl("VolumeControl");
                                                }
                                                catch (Exception ignored) { }
                                                try
                                                {
                                                    volume.setLevel(100);
                                                }
                                                catch (Exception ignored) { }
                                                try
                                                {
                                                    player.prefetch();
                                                }
                                                catch (Exception ignored) { }
                                                try
                                                {
                                                    player.start();
                                                }
                                                catch (Exception ignored) { }
                                                if (firstSegment)
                                                {
                                                    firstSegment = false;
                                                    segmentDuration = Integer.parseInt((String)parsedFields.elementAt(segmentIndex + 1));
                                                    totalDuration = Integer.parseInt((new StringBuffer()).append("").append(player.getDuration() / (long)1000000).toString());
                                                    unitsPerSecond = Math.max(1, segmentDuration / Math.max(1, totalDuration));
                                                    tickStep = 1000 / unitsPerSecond;
                                                    tickInterval = tickStep / 2;
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                adCall.showTimedInfoAlert((new StringBuffer()).append("Error in playAdd==  ").append(e).toString());
                                            }
                                    }
                                    catch (Exception e)
                                    {
                                        adCall.showTimedInfoAlert((new StringBuffer()).append("Read byte array ==  ").append(e).toString());
                                    }
                                else
                                    try
                                    {
                                        adImage = Image.createImage(mediaBytes, 0, mediaBytes.length);
                                    }
                                    catch (Exception e)
                                    {
                                        System.out.println((new StringBuffer()).append("222 Saving main Exception ==").append(e).append("   index1==  ").append(segmentIndex).toString());
                                    }
                            }
                            catch (Exception e)
                            {
                                adImage = null;
                            }
                            if (player != null)
                                mediaSeconds = Integer.parseInt((new StringBuffer()).append("").append(player.getMediaTime() / (long)1000000).toString());
                            if (System.currentTimeMillis() - lastTickTime > (long)tickInterval)
                            {
                                lastTickTime = System.currentTimeMillis();
                                if (stallCount <= unitsPerSecond && mediaSeconds == lastMediaSeconds)
                                    stallCount++;
                                else
                                    stallCount = 0;
                            }
                            if (player != null)
                                lastMediaSeconds = Integer.parseInt((new StringBuffer()).append("").append(player.getMediaTime() / (long)1000000).toString());
                            progress = lastMediaSeconds * unitsPerSecond + stallCount;
                            segmentIndex = progress;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                }
                catch (Exception ignored) { }
                repaint();
                if (adReady && playerCreated && phase == 0)
                {
                    reportPending = true;
                    phase = 1;
                    if (adCall.global_transaction_id != null)
                        transactionId = adCall.global_transaction_id;
                    else
                        transactionId = adCall.generateTransID();
                    transactionId = adCall.generateTransID();
                    impression.adId = Integer.parseInt(adCall.adConfig.adIds[adIndex]);
                    impression.transactionId = transactionId;
                    impression.status = 1;
                    impression.timestamp = System.currentTimeMillis();
                    impression.mdn = adCall.versionStore.mdn.toLowerCase();
                    impression.bPartyMdn = adCall.callNumber;
                    impression.duration = (int)(player.getDuration() / (long)1000000);
                    impression.watched = (int)(player.getMediaTime() / (long)1000000);
                }
                continue;
            }
            try
            {
                synchronized (this)
                {
                    wait();
                }
            }
            catch (Exception ignored) { }
        }

        do
        {
            while (thread != timerThread) 
                return;
            if (running)
            {
                try
                {
                    synchronized (this)
                    {
                        wait(50L);
                    }
                }
                catch (Exception ignored) { }
                if (reportPending && phase == 1)
                {
                    reportPending = false;
                    phase = 2;
                    try
                    {
                        response = sendImpression(impression);
                        (new String(response)).trim();
                        responseOk = true;
                    }
                    catch (Exception e)
                    {
                        responseOk = false;
                        response = null;
                    }
                    adCall.adConfig.closeRecords();
                    store.addImpression(impression);
                    try
                    {
                        store.save();
                    }
                    catch (RecordStoreException e)
                    {
                        System.out.println((new StringBuffer()).append("Exception in saving trans RMS").append(e).toString());
                    }
                }
                continue;
            }
            try
            {
                synchronized (this)
                {
                    this.wait();
                }
            }
            catch (Exception ignored) { }
        } while (true);
    }

    public final void showNotify()
    {
        try
        {
            running = true;
            if (uiThread == null)
            {
                uiThread = new Thread(this);
                uiThread.start();
            }
            if (timerThread == null)
            {
                timerThread = new Thread(this);
                timerThread.start();
            }
        }
        catch (Exception ignored) { }
        try
        {
            synchronized (this)
            {
                notifyAll();
            }
        }
        catch (Exception ignored) { }
        afterPostProcess();
    }

    public final void hideNotify()
    {
        running = false;
        if (uiThread != null)
            uiThread = null;
        if (timerThread != null)
            timerThread = null;
        try { synchronized (this) { notifyAll(); } } catch (Exception ignored) { }
    }

    public final void playerUpdate(Player updatedPlayer, String event, Object eventData)
    {
        try
        {
            if (event != "endOfMedia")
                return;
            running = false;
            endedFlag = true;
            try
            {
                if (responseOk)
                {
                    String text;
                    try
                    {
                        text = new String(response);
                        resultCode = Integer.parseInt((new StringBuffer()).append("").append(text.trim().charAt(0)).toString());
                    }
                    catch (Exception e)
                    {
                        resultCode = 1;
                    }
                    try
                    {
                        impression.watched = (int)(player.getDuration() / (long)1000000);
                        impression.status = resultCode;
                        store.save();
                    }
                    catch (RecordStoreException ignored) { }
                    if (resultCode == 0)
                        placeCall(adCall.callNumber);
                    else
                    if (adCall.versionStore.displayAlertOnImpressionFailed)
                    {
                        if (player != null)
                        {
                            if (player.getState() == 400)
                                player.stop();
                            player = null;
                        }
                        adCall.ShowFormScreen(46);
                    } else
                    {
                        placeCall(adCall.callNumber);
                    }
                } else
                {
                    try
                    {
                        impression.watched = (int)(player.getDuration() / (long)1000000);
                        store.save();
                    }
                    catch (RecordStoreException ignored) { }
                    try
                    {
                        if (adCall.versionStore.displayAlertOnImpressionFailed)
                        {
                            if (player != null)
                            {
                                if (player.getState() == 400)
                                    player.stop();
                                player = null;
                            }
                            adCall.ShowFormScreen(46);
                        } else
                        {
                            placeCall(adCall.callNumber);
                        }
                    }
                    catch (Exception ignored) { }
                }
            }
            catch (Exception e)
            {
                if (resultCode == 0)
                {
                    placeCall(adCall.callNumber);
                } else
                {
                    if (adCall.versionStore.displayAlertOnImpressionFailed)
                    {
                        if (player != null)
                        {
                            if (player.getState() == 400)
                                player.stop();
                            player = null;
                        }
                        adCall.ShowFormScreen(46);
                    } else
                    {
                        placeCall(adCall.callNumber);
                    }
                    System.out.println((new StringBuffer()).append("Player Update error : ").append(e).toString());
                }
            }
            playerEnded = true;
            return;
        }
        catch (Exception e)
        {
            try
            {
                if (adCall.versionStore.displayAlertOnImpressionFailed)
                {
                    if (player != null)
                    {
                        if (player.getState() == 400)
                            player.stop();
                        player = null;
                    }
                    adCall.ShowFormScreen(46);
                } else
                {
                    placeCall(adCall.callNumber);
                }
            }
            catch (Exception ignored) { }
            return;
        }
    }

    // the impression insert: request fields and body from the impression, to the impression-insert URL
    byte[] sendImpression(Impression impression)
    {
        String s = (new StringBuffer()).append("rqid=impressionInsert&ad_id=").append(impression.adId).append("&ad_transaction_id=").append(impression.transactionId).append("&status=").append(impression.status).append("&date_time=").append(impression.timestamp).append("&a_party_mdn=").append(adCall.versionStore.mdn).append("&b_party_mdn=").append(adCall.callNumber).append("&ad_total_duration=").append(impression.duration).append("&Ad_watched_duration=").append(impression.watched).append("&required_response_format=xml&request_type=0").toString();
        adCall.rqid = "impressionInsert";
        adCall.requestWorker.adId = (new StringBuffer()).append("").append(impression.adId).toString();
        adCall.requestWorker.adLabel = (new StringBuffer()).append("").append(impression.transactionId).toString();
        adCall.requestWorker.statusCode = (new StringBuffer()).append("").append(impression.status).toString();
        adCall.requestWorker.statusIndex = (new StringBuffer()).append("").append(impression.timestamp).toString();
        adCall.requestWorker.regText = (new StringBuffer()).append("").append(adCall.versionStore.mdn).toString();
        adCall.requestWorker.regCompulsory = (new StringBuffer()).append("").append(adCall.callNumber).toString();
        adCall.requestWorker.regMaxSize = (new StringBuffer()).append("").append(impression.duration).toString();
        adCall.requestWorker.regValue = (new StringBuffer()).append("").append(impression.watched).toString();
        adCall.requestWorker.statusHidden = "0";
        return adCall.requestWorker.sendRequest(adCall.buildIdUrl, s, "Impression Insert");
    }

    boolean placeCall(String phoneNumber)
    {
        boolean flag = false;
        try
        {
            closePlayer();
            if (player != null)
                player.close();
            player = null;
        }
        catch (Exception ignored) { }
        finally
        {
            try
            {
                closePlayer();
                if (player != null)
                    player.close();
                player = null;
            }
            catch (Exception ignored) { }
        }
        adCall.calculateFreePopupCounter();
        try
        {
            new ImpressionBookedSender(adCall);
        }
        catch (Exception ignored) { }
        try
        {
            flag = adCall.platformRequest((new StringBuffer()).append("tel:").append(phoneNumber).toString());
            playerEnded = true;
            callDisconnected = true;
            afterPostProcess();
            adCall.destroyApp(true);
            adCall.notifyDestroyed();
        }
        catch (IllegalArgumentException e)
        {
            adCall.showInfoAlert("Call Disconnected");
            flag = false;
            callDisconnected = true;
            afterPostProcess();
        }
        catch (ConnectionNotFoundException e)
        {
            adCall.showInfoAlert("Call Disconnected");
            flag = false;
            callDisconnected = true;
            afterPostProcess();
        }
        catch (Exception e)
        {
            adCall.showInfoAlert("Call Disconnected");
            flag = false;
            callDisconnected = true;
            afterPostProcess();
        }
        return flag;
    }

    public final void keyPressed(int keyCode)
    {
        switch (keyCode)
        {
        default:
            break;

        case 6: // '\006'
        case -151: 
            if (volume != null && volume.getLevel() > 0)
            {
                volumeLevel = volume.getLevel() - 10;
                volume.setLevel(volumeLevel);
            }
            break;

        case 1: // '\001'
        case -150: 
            if (volume != null && volume.getLevel() <= 90)
            {
                volumeLevel = volume.getLevel() + 10;
                volume.setLevel(volumeLevel);
            }
            break;

        case -7: 
            try
            {
                if (!reportPending && phase == 2 && !endedFlag && adCall.settings.misuseCount < adCall.versionStore.numberOfMisuseAllowed)
                {
                    adCall.settings.misuseCount++;
                    adCall.settings.allowed = true;
                    if (adCall.settings.misuseCount == adCall.versionStore.numberOfMisuseAllowed)
                        adCall.settings.active = false;
                    adCall.settings.saveToStore();
                }
            }
            catch (Exception ignored) { }
            if (player != null)
                impression.watched = (int)(player.getDuration() / (long)1000000);
            try
            {
                store.save();
            }
            catch (RecordStoreException e)
            {
                System.out.println((new StringBuffer()).append("From playerUpdate Exception in saving trans RMS").append(e).toString());
            }
            running = false;
            try
            {
                if (player != null)
                {
                    player.removePlayerListener(this);
                    player.close();
                    player = null;
                }
            }
            catch (Exception ignored) { }
            adCall.notifyDestroyed();
            break;
        }
    }

    private Impression impression;
    int adIndex;
    private ImpressionStore store;
    private Font font;
    private Image adImage;
    private boolean playerCreated;
    private CharScanner tokenizer;
    private Vector parsedFields;
    private Vector fieldOffsets;
    boolean adReady;
    String scriptText;
    private boolean responseOk;
    private String transactionId;
    private boolean playerEnded;
    private boolean callDisconnected;
    private Player player;
    private InputStream mediaStream;
    private VolumeControl volume = null;
    private int volumeLevel = 100;
    private int screenWidth;
    private int screenHeight;
    private int pointerX;
    private int pointerY;
    private int textOffset;
    private int segmentIndex;
    private int segmentDuration;
    private int unitsPerSecond;
    private int totalDuration;
    private int tickInterval;
    private int tickStep;
    private boolean firstSegment;
    private int fieldIndex;
    private int currentOffset;
    private int segmentCount;
    private boolean running;
    private int phase;
    private byte response[];
    private int lastMediaSeconds;
    private int mediaSeconds;
    private int progress;
    private int stallCount;
    long lastTickTime;
    private Thread uiThread;
    private Thread timerThread;
    private boolean reportPending;
    byte rawBytes[];
    private byte mediaBytes[];
    private int resultCode;
}
