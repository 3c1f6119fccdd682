import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import adservice.AdServiceStub.Request;
import standin.sms.SmsCenter;

/** One test a job of the free call, the status page, the background senders, the exit and the launches. */
public class CallTest {
    private Phone phone;
    private mAdCall m;

    @Before
    public void fresh() throws Exception {
        // Each test starts from a reset phone.
        phone = Phone.get();
        phone.reset();
    }

    /** Types the number into "DIAL NUMBER" and presses Free Call. */
    static void dial(Form call, String number) throws Exception {
        ((TextField) call.get(1)).setString(number);
        // Field 1 of the call form is the number field.
        Phone.press(call, "Free Call");
    }

    /** Selects an entry of a list as its select key would. */
    static void select(List list, int index) throws Exception {
        // setSelectedIndex fires no command, so the list's select command is passed to its
        // listener as the select key would do.
        list.setSelectedIndex(index, true);
        Command c = (Command) Phone.field(list, List.class, "selCommand");
        java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(list)).commandAction(c, list);
    }

    /** Fires a dropdown field's Select as its key would; returns the list it shows. */
    static List open(mAdCall m, Item field, String title) throws Exception {
        // Calls the item's default command through its item command listener, as pressing Select
        // on the field would.
        ItemCommandListener l = (ItemCommandListener) Phone.field(field, Item.class, "commandListener");
        l.commandAction((Command) Phone.field(field, Item.class, "defaultCommand"), field);
        return (List) Phone.waitFor(m, title, 5000);
    }

    /** Waits for the phone to be asked to dial; returns what it was asked first. */
    static String waitCall(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (Phone.calls.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50);
        return Phone.calls.isEmpty() ? null : Phone.calls.get(0);
    }

    /** Waits until the app has stopped dialling and sending for a second (an ad's work after the call). */
    static void settle() throws Exception {
        int calls = -1, requests = -1;
        long end = System.currentTimeMillis() + 5000;
        // Samples once a second. It stops when neither count changed over a second, or after 5 s.
        // The -1 start forces at least one pass.
        while ((calls != Phone.calls.size() || requests != Phone.server.log.size()) && System.currentTimeMillis() < end) {
            calls = Phone.calls.size();
            requests = Phone.server.log.size();
            Thread.sleep(1000);
        }
    }

    /** The latest request whose path ends so. */
    static Request last(String path) {
        Request found = null;
        // Locked because app threads append to the log while it is read.
        synchronized (Phone.server.log) {
            // Keeps overwriting found, so the last matching request wins.
            for (Request r : Phone.server.log) if (r.path.endsWith(path)) found = r;
        }
        return found;
    }

    private Form firstRun() throws Exception {
        m = phone.start();
        return Phone.firstRun(m);
    }

    @Test
    public void freeCallOn3gpPlaysTheAdReportsTheImpressionAndDials() throws Exception {
        // The served test data is edited before the app starts, so the ad asks for a post-call
        // page at this URL.
        Phone.edit("admeta.xml", ">FALSE<", ">TRUE<");
        Phone.edit("admeta.xml", "<post_ad_url>", "<post_ad_url>http://acme.example/");
        dial(firstRun(), "9812345678");
        assertTrue(Phone.current(m) instanceof ThreeGpScreen);
        Request r = Phone.request("/ad_service/impression.do", 15000);
        assertEquals("impressioninsert", r.header("rqid"));
        assertEquals("9812345678", r.header("b_party_mdn"));
        // The ad's duration in seconds is sent with the impression.
        assertTrue(r.body, r.body.contains("ad_id=101&") && r.body.contains("ad_total_duration=4&"));
        assertEquals("tel:9812345678", waitCall(5000));
        assertEquals("impressionbooked", Phone.request("/ad_service/booked.do", 5000).header("rqid"));
        // the ads ask for their post-call page: it opens after the call is placed
        assertEquals("[tel:9812345678, http://acme.example/]", Phone.calls.toString());
    }

    /** Starts mAdCall as on a Samsung phone of this platform name, which plays the "ast" audio ads, and dials through the first run. */
    private void dialOnSamsung(String name) throws Exception {
        String platform = System.getProperty("microedition.platform");
        // Set only around phone.start and restored in finally, so other tests see the host's
        // platform name.
        System.setProperty("microedition.platform", name);
        try {
            m = phone.start();
        } finally {
            if (platform == null) System.clearProperty("microedition.platform");
            else System.setProperty("microedition.platform", platform);
        }
        dial(Phone.firstRun(m), "9812345678");
    }

    @Test
    public void freeCallOnAstPlaysTheAudioAd() throws Exception {
        dialOnSamsung("GT-S5230");
        assertTrue(Phone.current(m) instanceof AdPlayerCanvas);
        // The ad was fetched asking for the "ast" media type.
        assertEquals("ast", last("/ads/101.3gp").header("media_type_supported"));
        Request r = Phone.request("/ad_service/impression.do", 15000);
        assertEquals("impressioninsert", r.header("rqid"));
        assertEquals("9812345678", r.header("b_party_mdn"));
        // a second into the ad its audio plays on one player (the media stand-in runs each on a thread until closed)
        Thread.sleep(1000);
        int players = 0;
        // Counts threads by the name the player runs under. Two would mean the audio plays twice.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("ClipPlayer audio/mpeg")) players++;
        assertEquals(1, players);
        assertEquals("tel:9812345678", waitCall(15000));
        settle();
    }

    @Test
    public void astAdWithFewerSlidesThanSecondsPlaysWithoutError() throws Exception {
        File file = new File(Phone.data, "ads/101.ast");
        byte[] ad = Files.readAllBytes(file.toPath());
        ad[3] = '3'; // "25#5#...": 3 parts (the audio and 2 slides) to the 4 seconds of audio
        Files.write(file.toPath(), ad);
        dialOnSamsung("samsung-GT-S5230");
        Thread.sleep(1000);
        Displayable d = Phone.current(m);
        // If an Alert is shown instead, its text is the failure message.
        assertTrue(d instanceof Alert ? Phone.text(d) : "" + d, d instanceof AdPlayerCanvas);
        assertEquals("tel:9812345678", waitCall(15000));
        settle();
    }

    @Test
    public void fontDrawerDrawsTheFirstGlyphWhole() throws Exception {
        Image font = Image.createImage(CallTest.class.getResourceAsStream("/font9_white.png"));
        Image image = Image.createImage(5, font.getHeight());
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 5, font.getHeight());
        FontDrawer.drawString(g, font, "!", 0, 0);
        int[] stroke = new int[4];
        // Reads a 1-pixel-wide column at x = 2 over rows 0..3: offset 0, scanlength 1, width 1,
        // height 4.
        image.getRGB(stroke, 0, 1, 2, 0, 1, 4);
        // Alpha is masked off. Each of the 4 pixels must be white for the stroke to be whole.
        for (int rgb : stroke) assertEquals(0xFFFFFF, rgb & 0xFFFFFF);
    }

    @Test
    public void emptyAndInvalidNumbersAreRefused() throws Exception {
        Form call = firstRun();
        dial(call, "");
        assertEquals("Please enter the number", Phone.text(Phone.current(m)));
        dial(call, "98123");
        assertEquals("Please enter a valid 10 digit number.", Phone.text(Phone.current(m)));
    }

    @Test
    public void failedImpressionOffersPaidCall() throws Exception {
        // A reply starting with 1 marks the impression as failed.
        Phone.edit("impression.txt", "0#Impression recorded", "1#failed");
        dial(firstRun(), "9812345678");
        Displayable form = Phone.waitFor(m, "Impression Form", 15000);
        assertEquals("Your free call could not be booked.", Phone.text(form));
        // No call is placed before the user picks one.
        assertTrue(Phone.calls.isEmpty());
        Phone.press(form, "Paid Call");
        assertEquals("[tel:9812345678]", Phone.calls.toString());
    }

    @Test
    public void statusPageListsEntriesShowsTermsAndSubmitsTheProfile() throws Exception {
        // The dropdown type is capitalised, and the form must still open the field as a list
        // (City, below).
        Phone.edit("status.xml", "<status_reg_field>dropdown", "<status_reg_field>Dropdown");
        Phone.press(firstRun(), "Status");
        List list = (List) Phone.waitFor(m, "Status", 10000);
        assertEquals("status", last("/ad_service/config.do").header("page"));
        assertEquals(3, list.size());
        assertEquals("Terms and Conditions|How it works|My Profile",
                list.getString(0) + "|" + list.getString(1) + "|" + list.getString(2));
        select(list, 0);
        Displayable terms = Phone.waitFor(m, "Terms and Conditions", 5000);
        assertTrue(Phone.text(terms), Phone.text(terms).startsWith("1. Watch a short ad before each free call."));
        // a drag upwards scrolls the terms on by a line
        ((MessageCanvas) terms).pointerPressed(50, 150);
        ((MessageCanvas) terms).pointerDragged(50, 120);
        ((MessageCanvas) terms).pointerDragged(50, 100);
        assertEquals(1, Phone.field(terms, MessageCanvas.class, "firstVisibleLine"));
        Phone.press(terms, "Ok");
        Phone.waitFor(m, "Status", 5000);
        select(list, 2);
        Form profile = (Form) Phone.waitFor(m, "Status Registration Form", 5000);
        TextField name = (TextField) profile.get(1);
        assertEquals("Asha", name.getString());
        name.setString("Ravi");
        select(open(m, profile.get(2), "City"), 1);
        Phone.waitFor(m, "Status Registration Form", 5000);
        Phone.press(profile, "Submit");
        Request r = Phone.request("/ad_service/reg_edit.do", 5000);
        assertEquals("GET", r.method);
        assertEquals("userregistration", r.header("rqid"));
        // Submitted values arrive lower-cased: "Ravi" is sent as "ravi".
        assertEquals("ravi", r.header("user_name"));
        // City entry 1 is sent as "mumbai".
        assertEquals("mumbai", r.header("user_city"));
        assertEquals("Profile updated", Phone.waitFor(m, "Status", 5000).getTicker().getString());
        // a reply without a Content-Length is whole once its stream ends
        Phone.server.chunked = true;
        select(list, 2);
        Phone.press(Phone.waitFor(m, "Status Registration Form", 5000), "Submit");
        assertEquals("Profile updated", Phone.waitFor(m, "Status", 5000).getTicker().getString());
    }

    /** A profile with empty size flags and a required birth year first: the form is whole, a year 100+ years back is refused. */
    @Test
    public void statusProfileRefusesAnOldBirthYear() throws Exception {
        Phone.edit("status.xml", "<status_reg_name>Name", "<status_reg_name>Birth year");
        Phone.edit("status.xml", "<status_reg_field>text", "<status_reg_field>dropdown");
        Phone.edit("status.xml", "<status_reg_compulsory>false", "<status_reg_compulsory>true");
        Phone.edit("status.xml", "<status_reg_maxsize>20", "<status_reg_maxsize>");
        Phone.edit("status.xml", "Asha</status_reg_value_selected>", "1900</status_reg_value_selected>");
        Phone.press(firstRun(), "Status");
        select((List) Phone.waitFor(m, "Status", 10000), 2);
        Form profile = (Form) Phone.waitFor(m, "Status Registration Form", 5000);
        Phone.press(profile, "Submit");
        assertEquals("Please enter Valid year of birth", Phone.text(Phone.current(m)));
        settle();
        // settle() first, so a late request would show up here.
        assertEquals(null, last("/ad_service/reg_edit.do"));
        ((TextField) profile.get(1)).setString("1990");
        Phone.press(profile, "Submit");
        Request r = Phone.request("/ad_service/reg_edit.do", 5000);
        assertEquals("1990", r.header("user_name"));
        assertEquals("pune", r.header("user_city"));
    }

    @Test
    public void nextStartSendsBookedImpressionsAndChecksBarring() throws Exception {
        firstRun();
        // Saved directly to the store so that the next start finds a pending impression to send.
        Impression pending = new Impression();
        pending.adId = 102;
        pending.timestamp = System.currentTimeMillis();
        pending.transactionId = "202612110000009876543210";
        ImpressionStore store = ImpressionStore.getInstance();
        store.addImpression(pending);
        store.save();
        Phone.edit("barred.txt", "1#Not barred", "0#Barred");
        Phone.edit("config.xml", "<barred_user>FALSE", "<barred_user>TRUE");
        Phone.server.chunked = true; // replies without a Content-Length: the barring reply still counts
        m = phone.start();
        Request booked = Phone.request("/ad_service/booked.do", 5000);
        assertEquals("impressionbooked", booked.header("rqid"));
        assertEquals("102", booked.header("ad_id"));
        assertEquals("202612110000009876543210", booked.header("ad_transaction_id"));
        // Impressions that were sent are removed from the store.
        assertEquals(0, ImpressionStore.getInstance().impressions.size());
        assertEquals("barredme", Phone.request("/ad_service/barred.do", 5000).header("rqid"));
        // this run ends barred too; the next start waits for it, as the one record store would not bear two runs at once
        Phone.waitFor(m, "Barred Message", 10000);
        VersionParamStore saved = new VersionParamStore(m);
        saved.loadFromStore();
        assertTrue(saved.barredUser);
        // barred, the next start asks the server's config again although today's is stored
        m = phone.start();
        assertEquals("Free calls are blocked for your number.", Phone.text(Phone.waitFor(m, "Barred Message", 10000)));
    }

    @Test
    public void exitOnConnectionErrorReArmsTheAlarm() throws Exception {
        // Without the config reply the flow ends on the connection error screen.
        new File(Phone.data, "config.xml").delete();
        m = phone.start();
        Phone.press(Phone.waitFor(m, "Welcome Screen", 5000), "Ok");
        Displayable error = Phone.waitFor(m, "Connection Error", 10000);
        exitReArmsTheAlarm(error);
    }

    @Test
    public void launchByAlarmRunsTheFlowInAutoRunMode() throws Exception {
        firstRun();
        // the alarm time lineUp_AutoRunTask keeps in settings where registerAlarm succeeds: a minute ago
        m.settings.nextAlarmTime = "" + (System.currentTimeMillis() - 60000);
        m.settings.saveToStore();
        m = phone.start();
        Phone.press(Phone.waitFor(m, "Free Call", 10000), "Status");
        Displayable status = Phone.waitFor(m, "Status", 10000);
        // auto-run mode: the status page has Exit (Back otherwise), which ends the app and arms the next alarm
        exitReArmsTheAlarm(status);
    }

    /** Presses Exit; the app ends with its next alarm, 30 minutes on, in settings. The push registry is the SMS
     *  stand-in's: this host's refuses alarms ("Reminder can not be saved"). */
    private void exitReArmsTheAlarm(Displayable d) throws Exception {
        // Installed as the push registry and removed in finally, so later tests get the host's
        // registry again.
        SmsCenter sms = SmsCenter.install();
        try {
            long before = System.currentTimeMillis();
            Phone.press(d, "Exit");
            JobsTest.exited(m);
            SettingsStore settings = new SettingsStore();
            settings.loadFromStore();
            long alarm = Long.parseLong(settings.nextAlarmTime);
            // Expects 30 minutes after the press, allowing one second either side of the
            // 29-to-30-minute window.
            assertTrue(alarm + " " + before, alarm > before + 29 * 60000 - 1000 && alarm <= before + 30 * 60000 + 1000);
            // the random auto-run: 2 to 4 hours on
            m.lineUp_AutoRunTask();
            alarm = Long.parseLong(m.settings.nextAlarmTime) - System.currentTimeMillis();
            // Between 2 hours less a minute and 4 hours from now.
            assertTrue("" + alarm, alarm > 2 * 3600000 - 60000 && alarm < 4 * 3600000);
        } finally {
            sms.clear();
            SmsCenter.uninstall();
        }
    }

    /**
     * The timeout ends the test if a push launch hangs.
     */
    @Test(timeout = 20000)
    public void launchBySmsPushStartsTheFlow() throws Exception {
        SmsCenter sms = SmsCenter.install();
        try {
            sms.registerConnection("sms://:54321", "mAdCall", "*");
            sms.deliver(54321);
            m = phone.start();
            Phone.waitFor(m, "Welcome Screen", 5000);
            // The delivered message has been taken from the port.
            assertEquals(0, sms.waiting(54321));
        } finally {
            sms.clear();
            SmsCenter.uninstall();
        }
    }
}
