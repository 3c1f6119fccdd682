/*
 * Plays a downloaded audio ad full screen with slide images timed to the audio, then reports the
 * impression and dials the requested number. parseScript turns the '#'-separated header in
 * scriptText into segment lengths and byte offsets within rawBytes. run is started from showNotify
 * on two threads: one cuts segment 0 out as MP3 audio for a Player and later segments out as slide
 * images chosen by playback time, while the other sends the impression once it is built. When the
 * player reports end of media, playerUpdate reads the server's result code and either places the
 * call or shows an alert form. afterPostProcess exits the app, optionally after opening a
 * follow-up URL, once both the player end and the call attempt have been recorded.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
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
    /**
     * Owning app: supplies the ad config, logos, stores, request sender, the number to dial and
     * the app-lifecycle calls.
     */
    private mAdCall adCall;
    /**
     * Set when the player reports end of media; after that the end key no longer counts a misuse.
     */
    private boolean endedFlag;

    /**
     * Proceeds only when both playerEnded and callDisconnected are true. It is called from
     * placeCall and from showNotify, so whichever happens last triggers the exit. Clearing
     * playerEnded first makes a repeat call return early. If the selected ad has openUrlAfterCall
     * set, its afterCallUrls entry is opened before the app is destroyed, and a failed URL request
     * still ends the app.
     */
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
                // Stops the run loops before handing control to the platform.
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
            // Any other failure leaves the app running and only shows a timed alert.
            adCall.showTimedInfoAlert((new StringBuffer()).append("Error in AfterPostProcess ").append(e).toString()); }
    }

    /**
     * Every counter is reset here. The timing fields start at 1 so the divisions in run stay valid
     * until the first audio segment sets real values. segmentCount starts at 3 so that parseScript
     * keeps looping until field 1 supplies the real count.
     */
    public AdPlayerCanvas(mAdCall mAdCall)
    {
        resultCode = -1;
        endedFlag = false;
        adIndex = 0;
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        player = null;
        pointerX = 0;
        pointerY = 0;
        textOffset = 0;
        segmentIndex = 0;
        adImage = null;
        mediaStream = null;
        playerCreated = false;
        segmentTotal = 1;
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
        callDisconnected = false;
        adCall = mAdCall;
        adCall.thread_flag = true;
        // Full-screen mode is set before reading the size, so width and height cover the whole
        // display.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        try
        {
            // If getInstance fails, the error is printed and store stays null.
            store = ImpressionStore.getInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        impression = new Impression();
    }

    /**
     * Redraws the whole frame: black background, a dark header band with the operator logo and
     * countdown, a scrolling rate notice above the brand logo, and the current slide centred.
     * Everything sits in one try block, so while player is still null the countdown throws and the
     * rest of the frame is skipped.
     */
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
            // Remaining time comes from microsecond values: 7,400,000 µs left gives "7", which is
            // padded to "07" and shown as "00:07", right-aligned 5 pixels from the edge.
            String countdown = (new StringBuffer()).append("").append((player.getDuration() - player.getMediaTime()) / 1000000L).toString();
            if (countdown.length() == 1)
                countdown = (new StringBuffer()).append("0").append(countdown).toString();
            countdown = (new StringBuffer()).append("00:").append(countdown).toString();
            SmallFontDrawer.drawString(graphics, adCall.font11White, countdown, getWidth() - SmallFontDrawer.stringWidth(countdown) - 5, adCall.operatorLogo.getHeight() - 11);
            // The notice's top edge sits one font height plus 5 pixels above the brand logo's top.
            int textY = screenHeight - adCall.brandLogo.getHeight() - 1 - font.getHeight() - 5;
            // When the notice is wider than the screen, it moves one pixel left per frame. Once it
            // has scrolled its full width off the left edge, it restarts at the right edge. Text
            // that fits is pinned at x = 1.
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
            graphics.drawString("Normal call rates applicable after 1 minute of voice call.          Normal call rates applicable after 1 minute of voice call.", textOffset, textY, 0);
            Image image = adImage;
            try
            {
                if (image != null)
                {
                    // Centres the slide; an image larger than the screen gets negative coordinates
                    // and is clipped on both sides.
                    int imageX = (screenWidth - image.getWidth()) / 2;
                    int imageY = (screenHeight - image.getHeight()) / 2;
                    graphics.drawImage(image, imageX, imageY, 0);
                }
            }
            catch (Exception ignored) { }
            graphics.drawImage(adCall.brandLogo, 0, getHeight() - adCall.brandLogo.getHeight() - 1, 0);
        }
        catch (Exception ignored) { }
    }

    /**
     * On touch screens, a release inside the 50 by 50 pixel bottom-right corner acts like the -7
     * key and ends the ad.
     */
    public final void pointerReleased(int x, int y)
    {
        try
        {
            if (hasPointerEvents())
            {
                pointerX = x;
                pointerY = y;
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
            // fieldIndex and segmentCount are fields, so the loop stops after segmentCount + 2
            // fields: the two header fields plus one length per segment. segmentCount is re-read
            // on each pass from field segmentIndex + 1 (field 1 while segmentIndex is 0). Until
            // that field exists the parse fails, and the current value keeps the loop going.
            for (; fieldIndex < segmentCount + 2; fieldIndex++)
            {
                try
                {
                    segmentCount = Integer.parseInt((String)parsedFields.elementAt(segmentIndex + 1));
                }
                catch (Exception ignored) { }
                // The delimiter is fixed at '#', so only the '#' branch below ever matches; end
                // stops at the next '#' or at the end of the text.
                int delimiter = 35;
                int end;
                for (end = tokenizer.position; end < tokenizer.chars.length; end++)
                {
                    boolean atDelimiter = false;
                    switch (delimiter)
                    {
                    default:
                        break;

                    case 35: // '#'
                        switch (tokenizer.chars[end])
                        {
                        case 35: // '#'
                            atDelimiter = true;
                            break;
                        }
                        break;

                    case 124: // '|'
                        switch (tokenizer.chars[end])
                        {
                        case 124: // '|'
                            atDelimiter = true;
                            break;

                        case 35: // '#'
                            atDelimiter = true;
                            break;
                        }
                        break;

                    case 94: // '^'
                        switch (tokenizer.chars[end])
                        {
                        case 35: // '#'
                        case 94: // '^'
                            atDelimiter = true;
                            break;

                        case 124: // '|'
                            atDelimiter = true;
                            break;
                        }
                        break;
                    }
                    if (atDelimiter)
                        break;
                }
                String field;
                // The last field runs to the end of the text. Otherwise the scanner skips past the
                // '#' so the next pass starts at the following field.
                if (end >= tokenizer.chars.length)
                {
                    field = new String(tokenizer.chars, tokenizer.position, tokenizer.chars.length - tokenizer.position);
                    tokenizer.position = tokenizer.chars.length;
                } else
                {
                    field = new String(tokenizer.chars, tokenizer.position, end - tokenizer.position);
                    tokenizer.position = end + 1;
                }
                // Empty fields, such as those between two '#' in a row, are not stored, though
                // fieldIndex still advances.
                if (!field.equals(""))
                {
                    parsedFields.addElement(field);
                    // Offsets are running sums: fields 0 and 1 get 0, field 2 gets the value of
                    // field 0, and each later field adds the previous field's value. For
                    // "5#3#100#200#50" the offsets are 0, 0, 5, 105 and 305, so segment 0 is 100
                    // bytes read from 8 and segment 1 is 200 bytes read from 108.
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

    /**
     * Looks up the ad's media record by the numeric id in adIds[index] and returns it after
     * ResponseDecoder.decode. Any failure, including a non-numeric id or an index out of range,
     * yields null.
     */
    public final byte[] getSegmentBytes(int index)
    {
        try
        {
            int recordId = Integer.parseInt(adCall.adConfig.adIds[index]);
            byte bytes[] = adCall.adConfig.readAdMedia(recordId);
            return ResponseDecoder.decode(bytes);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Walks the player down its states in order: stop moves a started player to prefetched,
     * deallocate moves it to realized, and close then releases it. Each check reads the state
     * afresh, so a player that starts in an earlier state is still closed; errors are ignored.
     */
    private void closePlayer()
    {
        try
        {
            if (player != null)
            {
                if (player.getState() == Player.STARTED)
                    player.stop();
                if (player.getState() == Player.PREFETCHED)
                    player.deallocate();
                if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED)
                    player.close();
            }
        }
        catch (MediaException ignored) { }
        catch (Exception ignored) { }
    }

    /**
     * Shared by two threads. The thread stored in uiThread runs the first loop, which animates
     * playback, and the one stored in reportThread runs the second, which sends the impression.
     * Each loop continues only while its thread is still the stored one, so hideNotify ends both
     * by clearing the references. While running is false, both block in wait() until notifyAll.
     */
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
                        // Paces the loop: tickInterval is half a slide period once known, and 1 ms
                        // before the first audio segment is read.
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
                                // Segment 0 is the MP3 audio and becomes a Player only once. Every
                                // other index is decoded as a slide image, replacing the previous
                                // one.
                                if (segmentIndex == 0)
                                    try
                                    {
                                        mediaStream = new ByteArrayInputStream(mediaBytes);
                                        if (player == null)
                                            try
                                            {
                                                try
                                                {
                                                    // Tries the audio/mpeg content type first and falls
                                                    // back to audio/mp3. If both fail, an alert is shown
                                                    // and each following player call throws into its own
                                                    // catch.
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
                                                // Timing is derived once from the first audio
                                                // segment: segmentTotal comes from field 1 and
                                                // totalDuration is in whole seconds. With 30 slides
                                                // over 10 s, unitsPerSecond is 3, tickStep is 333 ms
                                                // and tickInterval is 166 ms. With 8 slides over 10
                                                // s, integer division gives 0, which max raises to
                                                // 1.
                                                if (firstSegment)
                                                {
                                                    firstSegment = false;
                                                    segmentTotal = Integer.parseInt((String)parsedFields.elementAt(segmentIndex + 1));
                                                    totalDuration = Integer.parseInt((new StringBuffer()).append("").append(player.getDuration() / 1000000L).toString());
                                                    unitsPerSecond = Math.max(1, segmentTotal / Math.max(1, totalDuration));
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
                            // Whole seconds of playback, used to detect whether time has moved
                            // since the last tick.
                            if (player != null)
                                mediaSeconds = Integer.parseInt((new StringBuffer()).append("").append(player.getMediaTime() / 1000000L).toString());
                            // Runs at most once per tickInterval. While the media second has not
                            // changed, stallCount climbs up to unitsPerSecond + 1, giving
                            // sub-second steps between slides; a new second resets it to 0.
                            if (System.currentTimeMillis() - lastTickTime > tickInterval)
                            {
                                lastTickTime = System.currentTimeMillis();
                                if (stallCount <= unitsPerSecond && mediaSeconds == lastMediaSeconds)
                                    stallCount++;
                                else
                                    stallCount = 0;
                            }
                            if (player != null)
                                lastMediaSeconds = Integer.parseInt((new StringBuffer()).append("").append(player.getMediaTime() / 1000000L).toString());
                            // The next segment is seconds played times slides per second plus the
                            // sub-second step. At 4 s with unitsPerSecond 3 and stallCount 2,
                            // segmentIndex becomes 14. An index past the parsed fields makes the
                            // lookup throw, which clears the slide.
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
                // Once the ad is ready and the player exists, the impression is filled in a single
                // time and phase moves to 1, which hands it to the report thread. Durations are
                // stored in whole seconds, with watched being the playback position at this
                // moment.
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
                    impression.duration = (int)(player.getDuration() / 1000000L);
                    impression.watched = (int)(player.getMediaTime() / 1000000L);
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
            // Any thread that is not the current reportThread returns here, including a UI thread
            // whose first loop has just ended. The report thread re-checks this on every pass.
            while (thread != reportThread) 
                return;
            if (running)
            {
                try
                {
                    synchronized (this)
                    {
                        // Polls every 50 ms for an impression handed over by the UI thread.
                        wait(50L);
                    }
                }
                catch (Exception ignored) { }
                // Claims the pending impression and moves phase to 2 so it is sent once. A failed
                // send leaves response null and responseOk false, which playerUpdate later reads
                // to choose its path. The impression is added to the local store and saved either
                // way.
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

    /**
     * Each time the canvas is shown, threads that hideNotify cleared are recreated and started,
     * and notifyAll wakes any loop blocked in wait. The final afterPostProcess lets the app exit
     * when the screen returns after both the player end and the call attempt have been recorded.
     */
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
            if (reportThread == null)
            {
                reportThread = new Thread(this);
                reportThread.start();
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

    /**
     * Clearing both thread references makes each run loop exit at its next check, and notifyAll
     * wakes them from wait so they see it.
     */
    public final void hideNotify()
    {
        running = false;
        if (uiThread != null)
            uiThread = null;
        if (reportThread != null)
            reportThread = null;
        try { synchronized (this) { notifyAll(); } } catch (Exception ignored) { }
    }

    /**
     * Only end of media is handled. If the report thread got a response, its first non-blank
     * character is read as a digit into resultCode, with 1 used when that fails. Code 0 places the
     * call. Any other code shows form 46 after stopping the player when
     * displayAlertOnImpressionFailed is set, and places the call anyway when it is not. Without a
     * response, the same alert-or-call choice is made. playerEnded is set last so afterPostProcess
     * can proceed.
     */
    public final void playerUpdate(Player updatedPlayer, String event, Object eventData)
    {
        try
        {
            if (event != PlayerListener.END_OF_MEDIA)
                return;
            running = false;
            endedFlag = true;
            try
            {
                if (responseOk)
                {
                    try
                    {
                        String text = new String(response);
                        // For a response " 0 ok", the trimmed first character '0' gives resultCode
                        // 0.
                        resultCode = Integer.parseInt((new StringBuffer()).append("").append(text.trim().charAt(0)).toString());
                    }
                    catch (Exception e)
                    {
                        resultCode = 1;
                    }
                    try
                    {
                        // watched is raised to the full duration and the status set to the result
                        // code before the store is saved.
                        impression.watched = (int)(player.getDuration() / 1000000L);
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
                            if (player.getState() == Player.STARTED)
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
                        impression.watched = (int)(player.getDuration() / 1000000L);
                        store.save();
                    }
                    catch (RecordStoreException ignored) { }
                    try
                    {
                        if (adCall.versionStore.displayAlertOnImpressionFailed)
                        {
                            if (player != null)
                            {
                                if (player.getState() == Player.STARTED)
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
                // If response handling fails part way, resultCode still decides: 0 places the
                // call, and anything else, including the initial -1, takes the alert-or-call path.
                if (resultCode == 0)
                {
                    placeCall(adCall.callNumber);
                } else
                {
                    if (adCall.versionStore.displayAlertOnImpressionFailed)
                    {
                        if (player != null)
                        {
                            if (player.getState() == Player.STARTED)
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
            // Outer fallback: whatever failed, the user still gets the alert form or the call, but
            // playerEnded stays unset on this path.
            try
            {
                if (adCall.versionStore.displayAlertOnImpressionFailed)
                {
                    if (player != null)
                    {
                        if (player.getState() == Player.STARTED)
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
        // Builds the form-style request with rqid impressionInsert and an xml response format,
        // from the impression's id, transaction, status, time and durations plus the app's caller
        // and callee numbers.
        String request = (new StringBuffer()).append("rqid=impressionInsert&ad_id=").append(impression.adId).append("&ad_transaction_id=").append(impression.transactionId).append("&status=").append(impression.status).append("&date_time=").append(impression.timestamp).append("&a_party_mdn=").append(adCall.versionStore.mdn).append("&b_party_mdn=").append(adCall.callNumber).append("&ad_total_duration=").append(impression.duration).append("&Ad_watched_duration=").append(impression.watched).append("&required_response_format=xml&request_type=0").toString();
        adCall.rqid = "impressionInsert";
        // The same values are also copied, as strings, into requestWorker fields before it sends.
        adCall.requestWorker.adId = (new StringBuffer()).append("").append(impression.adId).toString();
        adCall.requestWorker.transactionId = (new StringBuffer()).append("").append(impression.transactionId).toString();
        adCall.requestWorker.statusCode = (new StringBuffer()).append("").append(impression.status).toString();
        adCall.requestWorker.impressionDateTime = (new StringBuffer()).append("").append(impression.timestamp).toString();
        adCall.requestWorker.aPartyMdn = (new StringBuffer()).append("").append(adCall.versionStore.mdn).toString();
        adCall.requestWorker.bPartyMdn = (new StringBuffer()).append("").append(adCall.callNumber).toString();
        adCall.requestWorker.adTotalDuration = (new StringBuffer()).append("").append(impression.duration).toString();
        adCall.requestWorker.adWatchedDuration = (new StringBuffer()).append("").append(impression.watched).toString();
        adCall.requestWorker.requestType = "0";
        // Returns the reply bytes from sendRequest; the report thread treats any exception as a
        // failed send.
        return adCall.requestWorker.sendRequest(adCall.impressionInsertUrl, request, "Impression Insert");
    }

    /**
     * Releases the player, updates the free popup counter, starts ImpressionBookedSender and asks
     * the platform to dial tel:<number>. On success both flags are set, so afterPostProcess runs
     * the exit step. Returns platformRequest's result, which under MIDP is true when the MIDlet
     * must exit before the request is handled; every failure returns false.
     */
    boolean placeCall(String phoneNumber)
    {
        boolean mustExit = false;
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
            mustExit = adCall.platformRequest((new StringBuffer()).append("tel:").append(phoneNumber).toString());
            playerEnded = true;
            callDisconnected = true;
            afterPostProcess();
            adCall.destroyApp(true);
            adCall.notifyDestroyed();
        }
        catch (IllegalArgumentException e)
        {
            // Each failed dial shows "Call Disconnected" and marks the call over. afterPostProcess
            // exits here only if playerEnded was already set; otherwise a later call, such as the
            // one in showNotify, finishes it.
            adCall.showInfoAlert("Call Disconnected");
            mustExit = false;
            callDisconnected = true;
            afterPostProcess();
        }
        catch (ConnectionNotFoundException e)
        {
            adCall.showInfoAlert("Call Disconnected");
            mustExit = false;
            callDisconnected = true;
            afterPostProcess();
        }
        catch (Exception e)
        {
            adCall.showInfoAlert("Call Disconnected");
            mustExit = false;
            callDisconnected = true;
            afterPostProcess();
        }
        return mustExit;
    }

    /**
     * DOWN and UP, or the device codes -151 and -150, step the volume by 10 within 0 to 100; -7,
     * also sent by a corner tap, ends the ad.
     */
    public final void keyPressed(int keyCode)
    {
        switch (keyCode)
        {
        default:
            break;

        case Canvas.DOWN:
        case -151: 
            if (volume != null && volume.getLevel() > 0)
            {
                volumeLevel = volume.getLevel() - 10;
                volume.setLevel(volumeLevel);
            }
            break;

        case Canvas.UP:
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
                // A skip after the impression has been sent (phase 2, nothing pending) and before
                // the audio ended counts as a misuse while the count is below
                // numberOfMisuseAllowed. Reaching the limit clears settings.active, and the
                // settings are saved.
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
            // The impression is saved with watched set to the full duration even when playback
            // stopped early.
            if (player != null)
                impression.watched = (int)(player.getDuration() / 1000000L);
            try
            {
                store.save();
            }
            catch (RecordStoreException e)
            {
                System.out.println((new StringBuffer()).append("From playerUpdate Exception in saving trans RMS").append(e).toString());
            }
            // With running false, the run loops fall into wait before the player is released and
            // the app is ended.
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

    /**
     * Built once on the UI thread when playback starts, sent by the report thread, and updated
     * again on end of media or skip.
     */
    private Impression impression;
    /**
     * Index into adConfig.adIds used for the impression's ad id.
     */
    int adIndex;
    private ImpressionStore store;
    private Font font;
    private Image adImage;
    private boolean playerCreated;
    private CharScanner tokenizer;
    /**
     * Fields split from scriptText as strings: field 0 gives where segment data starts, field 1
     * the segment count, then one byte length per segment.
     */
    private Vector parsedFields;
    /**
     * Start offset of each stored field within rawBytes, as decimal strings, kept parallel to
     * parsedFields.
     */
    private Vector fieldOffsets;
    /**
     * Must be true, together with playerCreated, before the impression is built.
     */
    boolean adReady;
    /**
     * The '#'-separated header text read by parseScript.
     */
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
    /**
     * X position of the scrolling notice; it decreases by one pixel per frame.
     */
    private int textOffset;
    /**
     * Segment to show: 0 is the audio, higher values are slides.
     */
    private int segmentIndex;
    private int segmentTotal;
    /**
     * Slides per second of audio, never below 1.
     */
    private int unitsPerSecond;
    private int totalDuration;
    /**
     * Milliseconds the UI loop waits between ticks, half of tickStep.
     */
    private int tickInterval;
    private int tickStep;
    private boolean firstSegment;
    private int fieldIndex;
    private int currentOffset;
    private int segmentCount;
    private boolean running;
    /**
     * Impression progress: 0 not built, 1 built and waiting for the report thread, 2 sent or
     * attempted.
     */
    private int phase;
    /**
     * Raw reply to the impression request, or null after a failed send.
     */
    private byte response[];
    private int lastMediaSeconds;
    private int mediaSeconds;
    private int progress;
    /**
     * Ticks counted within the current media second, from 0 to unitsPerSecond + 1.
     */
    private int stallCount;
    long lastTickTime;
    private Thread uiThread;
    private Thread reportThread;
    private boolean reportPending;
    /**
     * The whole ad payload; segments are copied out of it by offset and length.
     */
    byte rawBytes[];
    private byte mediaBytes[];
    /**
     * -1 until a response is parsed, then the reply's first digit, or 1 if that cannot be read.
     */
    private int resultCode;
}
