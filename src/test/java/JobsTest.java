/*
 * Drives the mAdCall MIDlet through each of its start-up paths in a shared emulator against a
 * local ad-service server, then asserts on the screens and on the requests the server logged. Each
 * test edits the server's data files first, then starts the app and steps through its screens by
 * title. Screens are awaited and pressed through Phone. Some tests start the app a second time on
 * the same record stores to reach what only later starts do. The alert, exited and count helpers
 * poll the display, the MIDlet bridge and the server log.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import adservice.AdServiceStub;

/** One test a job, through mAdCall as the emulator starts it, against the ad-service stand-in; then the rules. */
public class JobsTest {
    /**
     * Holds the one emulator runtime; reset before each test, so record stores, recorded platform
     * requests and server data never carry over from an earlier test.
     */
    private Phone phone;

    @Before
    public void fresh() throws Exception {
        phone = Phone.get();
        phone.reset();
    }

    /** Welcome → config → Warning → registration → Terms → ad sync → free-call form (latest_version = 1.0.3: no Version Form). */
    @Test
    public void firstRunReachesTheFreeCallForm() throws Exception {
        // firstRun stops at the free-call form, so by then the config request has been logged;
        // request still polls for up to one second.
        Form call = Phone.firstRun(phone.start());
        assertEquals("config", Phone.request("/ad_service/config.do", 1000).header("rqid"));
        // Items 2 and 3 of the free-call form carry the ad's heading and text, each followed by
        // two newlines.
        assertEquals("Free Call by Acme Cola\n\n", ((StringItem) call.get(2)).getText());
        assertEquals("Cool down with an ice cold Acme Cola.\n\n", ((StringItem) call.get(3)).getText());
        // The registration answers reach the server as headers of the ad-metadata request, with
        // the entered name and city lowercased.
        AdServiceStub.Request meta = Phone.request("/ad_service/admeta.do", 1000);
        assertEquals("true", meta.header("reg_request"));
        assertEquals("john", meta.header("user_name"));
        assertEquals("pune", meta.header("user_city"));
    }

    /** Registration with a required birth year and a required city list spelled "Dropdown": a year 100+ years back is refused, the list's choice is taken. */
    @Test
    public void registrationRefusesAnOldBirthYearAndTakesTheListChoice() throws Exception {
        // Each edit throws if its search text is missing, so these tests fail if config.xml no
        // longer holds these defaults.
        Phone.edit("config.xml", "<reg_name>Name", "<reg_name>Birth year");
        Phone.edit("config.xml", "<reg_compulsory>false", "<reg_compulsory>true");
        Phone.edit("config.xml", "<reg_field>text", "<reg_field>Dropdown");
        // The option string, split on '|', is what the list offers; the city asserted below is the
        // choice at index 1.
        Phone.edit("config.xml", "<reg_option>", "<reg_option>City|Delhi|Pune");
        mAdCall m = phone.start();
        Phone.press(Phone.waitFor(m, "Welcome Screen", 5000), "Ok");
        Phone.press(Phone.waitFor(m, "Warning Message", 10000), "Ok");
        Form reg = (Form) Phone.waitFor(m, "Registration Form", 5000);
        CallTest.select(CallTest.open(m, reg.get(2), "City"), 1);
        // Picking from the list leaves and then returns to the Registration Form, so the test
        // waits for it before typing.
        Phone.waitFor(m, "Registration Form", 5000);
        ((TextField) reg.get(1)).setString("1900");
        Phone.press(reg, "Submit");
        assertEquals("Please enter Valid year of birth", Phone.text(Phone.current(m)));
        ((TextField) reg.get(1)).setString("1990");
        Phone.press(reg, "Submit");
        Phone.press(Phone.waitFor(m, "Terms And Conditions", 10000), "Agree");
        Phone.waitFor(m, "Free Call", 20000);
        AdServiceStub.Request meta = Phone.request("/ad_service/admeta.do", 1000);
        // The first registration field is sent as user_name whatever its label, so the birth year
        // arrives there.
        assertEquals("1990", meta.header("user_name"));
        assertEquals("pune", meta.header("user_city"));
    }

    /** Version Form on a newer latest_version: Skip goes on to the Warning; on the next start Download opens the URL. */
    @Test
    public void versionFormSkipsOrDownloads() throws Exception {
        // Any latest_version above 1.0.3 triggers the Version Form.
        Phone.edit("config.xml", "<latest_version>1.0.3", "<latest_version>1.0.4");
        mAdCall m = phone.start();
        Phone.press(Phone.waitFor(m, "Welcome Screen", 5000), "Ok");
        Phone.press(Phone.waitFor(m, "Version Form", 10000), "Skip");
        Phone.waitFor(m, "Warning Message", 5000);
        // No reset before this start, so the record stores from the first start remain and the
        // Welcome Screen is skipped.
        m = phone.start();
        Phone.press(Phone.waitFor(m, "Version Form", 10000), "Download");
        // Download goes through platformRequest, which Phone records instead of opening, and then
        // the app exits.
        assertEquals(Phone.server.base() + "/download/mAdCall.jad", Phone.calls.get(0));
        exited(m);
    }

    /** barred_user TRUE: the Barred Message with the config's text; Ok exits. */
    @Test
    public void barredUserSeesTheBarredMessage() throws Exception {
        Phone.edit("config.xml", "<barred_user>FALSE", "<barred_user>TRUE");
        mAdCall m = phone.start();
        Phone.press(Phone.waitFor(m, "Welcome Screen", 5000), "Ok");
        Displayable barred = Phone.waitFor(m, "Barred Message", 10000);
        assertTrue(Phone.text(barred).contains("Free calls are blocked for your number."));
        Phone.press(barred, "Ok");
        exited(m);
    }

    /** Once the warning is seen, later starts check the MDN, madcall_enable and dnd_registered, in that order. */
    @Test
    public void mdnMissingNotActiveAndDnd() throws Exception {
        // Reaching registration once records that the warning was seen; the three checks below
        // only run on later starts.
        mAdCall m = phone.start();
        Phone.press(Phone.waitFor(m, "Welcome Screen", 5000), "Ok");
        Phone.press(Phone.waitFor(m, "Warning Message", 10000), "Ok");
        Phone.waitFor(m, "Registration Form", 5000);

        // With an empty MDN the app shows an "Exit?" alert and leaves when Exit is pressed.
        Phone.edit("config.xml", "<mdn>9876543210</mdn>", "<mdn></mdn>");
        m = phone.start();
        Alert exit = alert(m, "Your mobile number could not be found.", 10000);
        assertEquals("Exit?", exit.getTitle());
        Phone.press(exit, "Exit");
        exited(m);

        Phone.edit("config.xml", "<mdn></mdn>", "<mdn>9876543210</mdn>");
        // With madcall_enable FALSE the app exits on its own, so no screen is awaited; the alert
        // is read afterwards.
        Phone.edit("config.xml", "<madcall_enable>TRUE", "<madcall_enable>FALSE");
        m = phone.start();
        exited(m);
        // After exit, the display's current screen is still the last one shown, the "not Active"
        // alert.
        Displayable last = m.display.getCurrent();
        assertTrue(last instanceof Alert && "Acme Connect is not Active".equals(((Alert) last).getString()));

        Phone.edit("config.xml", "<madcall_enable>FALSE", "<madcall_enable>TRUE");
        Phone.edit("config.xml", "<dnd_registered>FALSE", "<dnd_registered>TRUE");
        m = phone.start();
        Displayable dnd = Phone.waitFor(m, "DND Activation Form", 10000);
        assertTrue(Phone.text(dnd).contains("Deactivate DND to get free calls?"));
        Phone.press(dnd, "Yes");
        // The rqid header is compared ignoring case.
        assertTrue("deactivateDND".equalsIgnoreCase(Phone.request("/ad_service/dnd.do", 5000).header("rqid")));
        // After Yes on the DND form the app goes on to registration.
        Phone.waitFor(m, "Registration Form", 10000);
    }

    /** The config request fails (404): Connection Error with Retry and Exit; Retry fetches the config again. */
    @Test
    public void connectionErrorRetries() throws Exception {
        // Moving config.xml away makes the config request fail with a 404.
        File config = new File(Phone.data, "config.xml"), away = new File(Phone.data, "config.away");
        assertTrue(config.renameTo(away));
        mAdCall m = phone.start();
        Phone.press(Phone.waitFor(m, "Welcome Screen", 5000), "Ok");
        MessageCanvas error = (MessageCanvas) Phone.waitFor(m, "Connection Error", 10000);
        // The right soft command is Exit; Retry is pressed below.
        assertEquals("Exit", error.cmdright.getLabel());
        // The config is restored before Retry, so the second config request succeeds.
        assertTrue(away.renameTo(config));
        Phone.press(error, "Retry");
        Phone.waitFor(m, "Warning Message", 10000);
        // Exactly two config requests: the failed one and the retry.
        assertEquals(2, count("/ad_service/config.do"));
    }

    /** Terms: Disagree asks "Disagree?"; No returns to the terms, Yes exits. */
    @Test
    public void termsDisagree() throws Exception {
        // With reg_status false the Warning leads straight to the terms, with no Registration Form
        // in between.
        Phone.edit("config.xml", "<reg_status>true", "<reg_status>false");
        mAdCall m = phone.start();
        Phone.press(Phone.waitFor(m, "Welcome Screen", 5000), "Ok");
        Phone.press(Phone.waitFor(m, "Warning Message", 10000), "Ok");
        Displayable terms = Phone.waitFor(m, "Terms And Conditions", 5000);
        assertTrue(Phone.text(terms).contains("Watch a short ad before each free call."));
        // Disagree asks for confirmation; No returns to the terms and Yes exits.
        Phone.press(terms, "Disagree");
        Phone.press(Phone.waitFor(m, "Disagree?", 5000), "No");
        Phone.press(Phone.waitFor(m, "Terms And Conditions", 5000), "Disagree");
        Phone.press(Phone.waitFor(m, "Disagree?", 5000), "Yes");
        exited(m);
    }

    /** The ad sync keeps each ad's bytes in "tv_<adId>" (102's file under 100 KB), lists both ads, and sends each ad's notice after its fetch. */
    @Test
    public void adSyncStoresTheAdsAndNotifies() throws Exception {
        File small = new File(Phone.data, "ads/102.3gp");
        // Cuts or pads ad 102's file to 60000 bytes, under 100 KB; the stored copy is compared
        // with this new content.
        Files.write(small.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(small.toPath()), 60000));
        mAdCall m = phone.start();
        Phone.firstRun(m);
        for (String id : new String[] {"101", "102"}) {
            // Opened with createIfNecessary false, so a store the sync never created throws and
            // fails the test.
            RecordStore rs = RecordStore.openRecordStore("tv_" + id, false);
            byte[] stored = rs.getRecord(1);
            rs.closeRecordStore();
            assertArrayEquals(Files.readAllBytes(new File(Phone.data, "ads/" + id + ".3gp").toPath()), stored);
        }
        // Both ad ids must be listed, in fetch order.
        assertArrayEquals(new String[] {"101", "102"}, new AdConfig(m).adIds);
        StringBuilder sync = new StringBuilder();
        // The log is held locked while iterating, as the server may append to it meanwhile.
        synchronized (Phone.server.log) {
            for (AdServiceStub.Request r : Phone.server.log) {
                // Keeps only ad file fetches and notify requests, in arrival order.
                if (r.path.startsWith("/ads/") || r.path.endsWith("/ad_service/notify.do")) {
                    sync.append(r.header("rqid")).append(' ').append(r.body).append(';');
                }
            }
        }
        // Each ad's notice must directly follow its fetch, and ad 101 must finish before ad 102
        // starts.
        assertEquals("adfetch ad_id=101;adfilenotify ad_id=101;adfetch ad_id=102;adfilenotify ad_id=102;",
                sync.toString());
    }

    /** A second start on the same RMS skips the Welcome, fetches nothing it has, offers the stored ads. */
    @Test
    public void storesSurviveARestart() throws Exception {
        Phone.firstRun(phone.start());
        // Clearing the log leaves only the second start's requests to count.
        Phone.server.log.clear();
        Form call = (Form) Phone.waitFor(phone.start(), "Free Call", 10000);
        assertEquals("Free Call by Acme Cola\n\n", ((StringItem) call.get(2)).getText());
        // Neither config nor metadata nor any .3gp file may be requested on the second start.
        assertEquals(0, count("/ad_service/config.do") + count("/ad_service/admeta.do") + count(".3gp"));
    }

    /** A CODE#message reply to the config request is a Connection Error; an NA#message reply shows it and exits. */
    @Test
    public void codeAndNaRepliesToTheConfigRequest() throws Exception {
        // With config.xml deleted, the reply comes from config.txt, here a CODE#message reply.
        assertTrue(new File(Phone.data, "config.xml").delete());
        Files.write(new File(Phone.data, "config.txt").toPath(), "ER#x".getBytes());
        mAdCall m = phone.start();
        Phone.press(Phone.waitFor(m, "Welcome Screen", 5000), "Ok");
        Displayable error = Phone.waitFor(m, "Connection Error", 10000);
        // The reply is changed before Retry, so the retried config request gets the NA# reply.
        Files.write(new File(Phone.data, "config.txt").toPath(), "NA#Service paused today".getBytes());
        Phone.press(error, "Retry");
        alert(m, "Service paused today", 10000);
        exited(m);
    }

    /** number_of_misuse_allowed that is not a number: parseConfig's own alert, then exit. */
    @Test
    public void configValueNotANumber() throws Exception {
        // A non-numeric value for this field makes config parsing fail.
        Phone.edit("config.xml", "<number_of_misuse_allowed>3", "<number_of_misuse_allowed>three");
        mAdCall m = phone.start();
        Phone.press(Phone.waitFor(m, "Welcome Screen", 5000), "Ok");
        alert(m, "There is some problem , please try after sometime ", 10000);
        exited(m);
    }

    /** Waits for an alert showing this text. */
    private static Alert alert(mAdCall m, String text, long millis) throws Exception {
        // Reads the display directly every 50 ms instead of through current(); the alert's string
        // must match exactly.
        long end = System.currentTimeMillis() + millis;
        Displayable d = null;
        while (System.currentTimeMillis() < end) {
            d = m.display.getCurrent();
            if (d instanceof Alert && text.equals(((Alert) d).getString())) return (Alert) d;
            Thread.sleep(50);
        }
        // The failure names the last screen seen, which helps locate where the flow went instead.
        throw new AssertionError("no alert '" + text + "', screen is " + Phone.titleOf(m, d));
    }

    /** Waits until the app has ended (notifyDestroyed). */
    static void exited(mAdCall m) throws Exception {
        // The app counts as ended once the bridge no longer holds it as the current MIDlet; gives
        // up after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == m) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the app did not exit");
            Thread.sleep(50);
        }
    }

    /**
     * Counts logged requests whose path ends with this suffix, so ".3gp" counts every ad file
     * fetched.
     */
    private static int count(String path) {
        int n = 0;
        synchronized (Phone.server.log) {
            for (AdServiceStub.Request r : Phone.server.log) if (r.path.endsWith(path)) n++;
        }
        return n;
    }
}
