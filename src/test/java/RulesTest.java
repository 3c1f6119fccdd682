/*
 * Tests for mAdCall's free-call rules: which numbers may be called, which stored ad is chosen, how
 * call allowances are spent, how the settings stores save, and how the pop-up counters build up
 * and are reported. Each test starts from a reset Phone. It edits the stub's data files with
 * Phone.edit before it starts the app, because the app reads them at start. It then drives the
 * forms through the CallTest helpers and checks fields of m or the requests the stub logged. Every
 * test except the store test sets m through firstRun or phone.start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

import adservice.AdServiceStub.Request;

/** The rules the free call rests on: numbers, ad choice, call allowances and the pop-up counters. */
public class RulesTest {
    private Phone phone;
    private mAdCall m;

    @Before
    public void fresh() throws Exception {
        phone = Phone.get();
        phone.reset();
    }

    /**
     * Sets m as a side effect, so callers read m only after this returns the call form.
     */
    private Form firstRun() throws Exception {
        m = phone.start();
        return Phone.firstRun(m);
    }

    @Test
    public void listedNumbersAndTheNumberChecksOfFreeCall() throws Exception {
        // A trailing * makes an entry a prefix: 98765* accepts 9876512345 but not 9876412345.
        Phone.edit("config.xml", ">9999999999<", ">9999999999#121#98765*<");
        // Entries without * match whole numbers, so 100 is refused and 1000 is not, while 1800*
        // refuses 18001234567.
        Phone.edit("config.xml", ">100#1800*<", ">100#1800*#98100*<");
        Form call = firstRun();
        assertTrue(m.isWhitelistedNumber("9999999999"));
        assertTrue(m.isWhitelistedNumber("9876512345"));
        assertFalse(m.isWhitelistedNumber("9876412345"));
        assertTrue(m.isBlacklistedNumber("100"));
        assertTrue(m.isBlacklistedNumber("18001234567"));
        assertFalse(m.isBlacklistedNumber("1000"));
        assertFalse(m.isBlacklistedNumber("9812345678"));
        // refused as listed (98100*) and for a sign; CallTest has the empty and the short number
        String[] refused = { "9810012345", "98123*5678" };
        for (String number : refused) {
            CallTest.dial(call, number);
            assertEquals(number, "Please enter a valid 10 digit number.", Phone.text(Phone.current(m)));
        }
        // No ThreeGpScreen exists before 121 is dialled, so the next assertion shows that dialling
        // a whitelisted short number creates it.
        assertNull(m.freeCallForm.threeGpScreen);
        CallTest.dial(call, "121");
        assertTrue(Phone.current(m) instanceof ThreeGpScreen);
        assertEquals("121", m.callNumber);
        // The +91 prefix is dialled as a leading 0, as the tel: URL checked below shows.
        CallTest.dial(call, "+919812345678");
        assertEquals("tel:09812345678", CallTest.waitCall(10000));
        Phone.request("/ad_service/booked.do", 5000);
    }

    // one stored ad: dates, time slots as the ad metadata gives them ("HHmmss|..."), priority, calls left
    private static void ad(AdConfig ads, int i, String start, String end, String from, String to, String priority) {
        // The ad id is 201 + i, so ad 3 gets "204". Each slot string may hold several "HHmmss|"
        // entries.
        ads.addAd(i, "" + (201 + i), "", "", "", "", "Caller " + i, start, end, "1", from, to, "", "", false,
                "", "", "", "", "", "", priority, "", "", "");
    }

    @Test
    public void adChoiceByDateTimeSlotPriorityAndAllowances() throws Exception {
        m = phone.start();
        Calendar c = Calendar.getInstance();
        // Ads 5 and 6 split at the current minute's end, so a minute that rolls over during setup
        // would change which one matches.
        if (c.get(Calendar.SECOND) >= 58) {
            Thread.sleep(3000); // the slots below end this minute
            c = Calendar.getInstance();
        }
        long now = c.getTimeInMillis();
        String today = mAdCall.formatDateCompact(new Date(now));
        String yesterday = mAdCall.formatDateCompact(new Date(now - 86400000L));
        String tomorrow = mAdCall.formatDateCompact(new Date(now + 86400000L));
        // At 14:37, minute is 1437, so ad 5 ends at "143759|" and ad 6 starts at "143800|".
        int h = c.get(Calendar.HOUR_OF_DAY), minute = h * 100 + c.get(Calendar.MINUTE);
        // At 14:37 the slot runs from "130000|" to "160000|", which contains the current time.
        String nowFrom = String.format("%02d0000|", Math.max(h - 1, 0)), nowTo = String.format("%02d0000|", h + 2);
        // The off slot lies in the other half of the day: in the afternoon it is 00:00 to 01:00,
        // and in the morning it is 22:00 to 23:59:59.
        String offFrom = h >= 12 ? "000000|" : "220000|", offTo = h >= 12 ? "010000|" : "235959|";
        AdConfig ads = m.adConfig;
        ads.startGroup(7);
        ad(ads, 0, yesterday, yesterday, "000000|", "235959|", "1");
        ad(ads, 1, tomorrow, tomorrow, "000000|", "235959|", "1");
        ad(ads, 2, today, today, offFrom, offTo, "1");
        // The two slot lists pair up entry by entry, so ad 3 misses in its first slot and matches
        // in its second.
        ad(ads, 3, today, today, offFrom + nowFrom, offTo + nowTo, "3");
        ad(ads, 4, yesterday, tomorrow, nowFrom, nowTo, "2");
        ad(ads, 5, today, today, "000000|", String.format("%06d|", minute * 100 + 59), "4");
        ad(ads, 6, today, today, String.format("%06d|", (minute + 1) * 100), "999999|", "1");
        ads.setValues("5", "5");
        ads.save();
        assertTrue(m.isAdInventoryAvailable(0));
        // Ads 0 and 1 fail on date, ad 2 on its slot and ad 6 on its start minute. Ads 3, 4 and 5
        // match.
        assertEquals("[false, false, false, true, true, true, false]",
                Arrays.toString((boolean[]) Phone.field(m, mAdCall.class, "adMatches")));
        assertEquals(4, m.getHighestPriorityAddNo());
        // A zero allowance takes an ad out of the choice while inventory stays available, so a
        // lower priority is picked next.
        ads.allowedCounts[4] = "0";
        ads.save();
        assertTrue(m.isAdInventoryAvailable(0));
        assertEquals(3, m.getHighestPriorityAddNo());
        // With the first value at "0", no ad inventory is available even though ads still match.
        ads.setValues("0", "5");
        ads.save();
        assertFalse(m.isAdInventoryAvailable(0));
    }

    @Test
    public void freeCallSpendsTheAllowancesAndAtZeroTheInfoScreenShows() throws Exception {
        // admeta.xml carries two daily allowances, 5 and 3; they become 1 and 0, so exactly one
        // free call is left.
        Phone.edit("admeta.xml", "<number_of_free_calls_allowed_in_a_day>5<", "<number_of_free_calls_allowed_in_a_day>1<");
        Phone.edit("admeta.xml", "<number_of_free_calls_allowed_in_a_day>3<", "<number_of_free_calls_allowed_in_a_day>0<");
        Form call = firstRun();
        AdConfig stored = new AdConfig(m);
        assertEquals("1 1", stored.remainingCalls + " " + stored.allowedCounts[0]);
        CallTest.dial(call, "9812345678");
        stored = new AdConfig(m);
        // One dialled call takes both stored counts from 1 to 0 before the call itself is placed.
        assertEquals("0 0", stored.remainingCalls + " " + stored.allowedCounts[0]);
        CallTest.waitCall(10000);
        Phone.request("/ad_service/booked.do", 5000);
        Phone.edit("config.xml", "<reg_status>true<", "<reg_status>false<");
        m = phone.start();
        // With no calls left, the next start shows the Info Form instead of the call form.
        assertEquals("No free calls are on offer now. Please try again later.",
                Phone.text(Phone.waitFor(m, "Info Form", 10000)));
    }

    /** The stores write each entry their counts promise, an unfilled one as "", so the fields after it load intact. */
    @Test
    public void storesWriteEveryCountedEntry() throws Exception {
        SettingsStore settings = new SettingsStore();
        settings.loadFromStore();
        settings.setRegistrationEntryCount(2);
        // Entry 1 is left unset, so it must be written as "" for Pune to load in its place after
        // it.
        settings.registrationEntries[0] = "John";
        settings.profileEntryCount = 1;
        settings.profileEntries = new String[] { "Pune" };
        settings.saveToStore();
        settings.loadFromStore();
        // The two spaces come from the empty entry 1.
        assertEquals("John  Pune", settings.registrationEntries[0] + " " + settings.registrationEntries[1] + " " + settings.profileEntries[0]);
        VersionParamStore version = new VersionParamStore(null);
        version.loadFromStore();
        version.allocateRegistrations(2);
        version.setRegistrationEntry(0, "Name", "ANY", "", "", "true", "text", "20", "user_name");
        version.statusCount = 1;
        version.statusHiddenFlags = new String[] { "0" };
        version.statusLabels = version.statusCodes = new String[] { "Terms" };
        // statusMessages[0] stays null; the assertion below shows it loads back as "".
        version.statusMessages = new String[1];
        version.saveToStore();
        version.loadFromStore();
        assertEquals("Name  Terms ", version.registrationNames[0] + " " + version.registrationNames[1] + " "
                + version.statusLabels[0] + " " + version.statusMessages[0]);
    }

    @Test
    public void popUpCountersInModesCAndD() throws Exception {
        Phone.edit("config.xml", "<counter_detail_flag>N<", "<counter_detail_flag>C<");
        firstRun();
        m.calculateFreePopupCounter();
        // In mode C both counters hold only the count, "1".
        assertEquals("1 1", m.settings.popupCounter + " " + m.settings.freeCallCounter);

        phone.reset();
        Phone.edit("config.xml", "<counter_detail_flag>N<", "<counter_detail_flag>D<");
        firstRun();
        m.calculateFreePopupCounter();
        String shown = m.settings.popupCounter;
        // In mode D the counter is the count, "#", six digits and "|".
        assertTrue(shown, shown.matches("1#\\d{6}\\|"));
        assertEquals(shown, m.settings.freeCallCounter);
        // a later day's config with a new calling time: the next request reports the counts once
        Phone.edit("config.xml", ">20261201000000</config_calling", ">20261211000000</config_calling");
        Phone.edit("config.xml", "<reg_status>true<", "<reg_status>false<");
        // A stored day earlier than the config's makes this start count as a later day.
        RecordParams day = new RecordParams();
        day.setDate("01012000");
        day.save();
        // Clearing the log lets CallTest.last see only the requests sent from this start on.
        Phone.server.log.clear();
        m = phone.start();
        Phone.press(Phone.waitFor(m, "Free Call", 10000), "Status");
        Phone.waitFor(m, "Status", 10000);
        // The first config request carries no counters; only the Status page request reports them.
        assertNull(Phone.request("/ad_service/config.do", 1000).header("pop_up_counter"));
        Request status = CallTest.last("/ad_service/config.do");
        assertEquals("D", status.header("counter_detail_flag"));
        assertEquals("20261201000000", status.header("config_calling_date_time"));
        // The count rises to 2 and a new six-digit entry follows the earlier one, so entries
        // accumulate until they are reported.
        assertTrue(status.header("pop_up_counter"), status.header("pop_up_counter").matches("2#" + Pattern.quote(shown.substring(2)) + "\\d{6}\\|"));
        assertEquals(shown, status.header("free_call_counter"));
        // Both counters drop to "0" once the request has reported them.
        assertEquals("0 0", m.settings.popupCounter + " " + m.settings.freeCallCounter);
    }
}
