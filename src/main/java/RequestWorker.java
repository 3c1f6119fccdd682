/*
 * Runs the midlet's network work on one background thread. scheduleAction stores an action code
 * and wakes the thread, and run sends that code to a request against the configuration,
 * status-page, deactivation or ad-metadata endpoints, or to ad processing. Every request goes
 * through sendRequest, which posts a form body with many header values taken from the midlet and
 * from this object's string fields. readResponse then collects the body, and it is the only place
 * that sets lastRequestOk to true. parseConfig copies configuration replies into
 * midlet.versionStore, status-page XML is walked into registrationData and copied out by
 * initRegistrationFields and initStatusFields, and ad metadata drives processAds. Many failures
 * end with an alert, a rescheduled run and the midlet destroying itself.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;

/**
 * The caller of scheduleAction and the worker thread share the flags below without locking. The
 * monitor of this object is used only for the wait and notify calls in waitOrNotify.
 */
public final class RequestWorker implements Runnable
{
    /**
     * Owner whose stores, settings, URLs, display and flow methods every action reads and drives;
     * run also hands it the screen to show after each action.
     */
    private mAdCall midlet;
    /**
     * Created and started by the first scheduleAction and never replaced in the shown code. run
     * keeps looping only while this field refers to the thread running it.
     */
    private Thread workerThread;
    /**
     * Action code that run switches on; codes 26, 30, 31, 33 and 34 have cases and any other code
     * does nothing. It starts at -1 and keeps its last value after dispatch.
     */
    private int pendingAction;
    /**
     * Set by scheduleAction and cleared by run at the moment it takes the action, so each
     * scheduled code is dispatched once.
     */
    private boolean actionPending;
    /**
     * While true, run polls every 100 ms instead of blocking in waitOrNotify(0). scheduleAction
     * sets it and run clears it at dispatch.
     */
    private boolean workerActive;
    /**
     * Configuration parser, created by the first parseConfig call and reused for every later
     * reply.
     */
    private MadcallConfig responseData;
    /**
     * Status-page form data, created by the first status-page action and reused afterwards. Its
     * running statusIndex, regIndex and selectedIndex therefore carry over from one reply to the
     * next.
     */
    private RegistrationData registrationData;
    /**
     * Sent lowercased as the ad_id header on every request. processAds sets it to the id of the ad
     * whose content it is about to fetch.
     */
    String adId;
    String transactionId;
    /**
     * Sent lowercased as the status header. It must stay non-null, because sendRequest calls
     * toLowerCase on it without a check.
     */
    String statusCode;
    String impressionDateTime;
    String aPartyMdn;
    String bPartyMdn;
    /**
     * This field and adWatchedDuration are sent lowercased as the ad_total_duration and
     * ad_watched_duration headers.
     */
    String adTotalDuration;
    String adWatchedDuration;
    /**
     * Sent lowercased as the request_type header.
     */
    String requestType;
    /**
     * Sent lowercased as the page header. The status-page action resets it to an empty string
     * after it shows the status list.
     */
    String pageName;
    boolean responseOk;
    /**
     * Set to true only by readResponse once a body has been read. run clears it before each action
     * and sendRequest clears it on every failure path, so callers test it right after sendRequest.
     */
    private boolean lastRequestOk;
    /**
     * Connection held by the request in progress. closeConnection can close it, while
     * sendRequest's finally block both closes it and sets it back to null.
     */
    private HttpConnection connection;
    /**
     * Bytes received so far for the current response, updated by setProgress after each chunk and
     * reset to 0 when a request starts.
     */
    int bytesRead;
    /**
     * Content length the connection reports for the current response; HttpConnection.getLength
     * gives -1 when the server sends none.
     */
    int totalBytes;
    /**
     * In processAds, true when the ad being handled matched a stored ad by both id and
     * modification time; a fetch clears it again.
     */
    public boolean adUnchanged;
    /**
     * Position in the parser's flat ad list across all groups. With groups of 2 and 3 ads it runs
     * from 0 to 4.
     */
    private int adIndex;
    /**
     * Result of the last membership test in processAds' removal pass.
     */
    private boolean adExists;
    /**
     * Snapshot of the stored ad ids, taken before removals so that both passes of processAds
     * compare against the same list.
     */
    private String[] knownAdIds;
    /**
     * Decides whether processAds fetches the current ad's content; the matching loop sets it to
     * false only on an exact id-and-time match.
     */
    private boolean needsFetch;
    /**
     * Video modification times paired by index with knownAdIds.
     */
    private String[] knownModifiedTimes;
    /**
     * Set when processAds starts a content fetch and consumed by the next ad that reaches addAd,
     * which then calls the midlet's fetch confirmation handler.
     */
    private boolean fetchPending;

    /**
     * Sets every field to its starting value; the worker thread is not created until
     * scheduleAction is called.
     */
    RequestWorker(final mAdCall midlet) {
        // -1 means nothing has been scheduled yet, which is the case in which run clears
        // workerActive without dispatching.
        this.pendingAction = -1;
        this.workerActive = false;
        // Every header-bound string starts empty rather than null, because sendRequest lowercases
        // them with no null check and a null would throw inside its try block.
        this.adId = "";
        this.transactionId = "";
        this.statusCode = "";
        this.impressionDateTime = "";
        this.aPartyMdn = "";
        this.bPartyMdn = "";
        this.adTotalDuration = "";
        this.adWatchedDuration = "";
        this.requestType = "";
        this.pageName = "";
        this.responseOk = false;
        this.lastRequestOk = false;
        this.bytesRead = 0;
        this.totalBytes = 0;
        this.adIndex = 0;
        this.adExists = false;
        // Starts true so that, with no stored ads to compare against, processAds fetches each
        // parsed ad.
        this.needsFetch = true;
        this.fetchPending = false;
        this.midlet = midlet;
    }

    /**
     * Holds one pending action only: a second call before run takes the first one overwrites
     * pendingAction, and just the latest code is dispatched.
     */
    final void scheduleAction(final int pendingAction) {
        this.actionPending = true;
        this.pendingAction = pendingAction;
        if (!this.workerActive) {
            this.workerActive = true;
        }
        // The thread is started on the first call only. Later calls rely on the notify below, or
        // on the 100 ms poll, to wake it.
        if (this.workerThread == null) {
            (this.workerThread = new Thread(this)).start();
        }
        // -1 makes waitOrNotify call notify, which wakes a worker blocked in wait(0). If the
        // worker is not waiting, the workerActive flag set above keeps it from blocking.
        this.waitOrNotify(-1);
    }

	/**
	 * Parses a configuration reply and copies every value into midlet.versionStore, then persists
	 * the store and records today's date through RecordParams. Any exception that escapes the
	 * inner try blocks shows an alert, schedules an automatic run and destroys the midlet, and run
	 * then carries on with the steps that follow the call.
	 */
	private void parseConfig(byte[] responseBody)
	{
		try
                {
                    // The parser object is reused, so later replies parse into the same instance.
                    if(this.responseData == null)
                    {
                        this.responseData = new MadcallConfig(this.midlet);
                    }
                    // Everything below reads the values this call has parsed. A parse failure
                    // jumps straight to the exit path at the end.
                    this.responseData.parse(responseBody);
                    // The store is created on demand because the copies below write straight into
                    // its fields.
                    if (this.midlet.versionStore == null)
                    {
                        this.midlet.versionStore = new VersionParamStore(this.midlet);
                    }
                    try
                    {
                        countSeparators(this.responseData.getBlacklistedNumberSeries(0));
                        // Entries are separated by '#'. For example, the value "98^1#99" splits
                        // into "98^1" and "99", which the loop turns into "98#1" and "99".
                        String[] blacklisted = StringSplitter.split(this.responseData.getBlacklistedNumberSeries(0),"#");
                        // The store's count comes from the number of split pieces, and the array
                        // is sized to match before the loop fills it.
                        this.midlet.versionStore.blacklistedNumberSeriesCount = blacklisted.length;
                        if (this.midlet.versionStore.blacklistedNumberSeriesCount < 0)
			{
                            this.midlet.versionStore.blacklistedNumberSeriesCount = 0;
                        }
			else
			{
                            this.midlet.versionStore.blacklistedNumberSeries =  new String[this.midlet.versionStore.blacklistedNumberSeriesCount];
			}
                        // '^' stands for '#' inside a single entry
                        for (int k = 0, j = 0; k < blacklisted.length; ++j)
                        {
                            // k and j advance together, so each piece lands at the same index it
                            // had in the split result.
                            String series = blacklisted[k].replace('^', '#');
                            this.midlet.versionStore.blacklistedNumberSeries[j] = series;
                            ++k;
                        }
		    }
		    catch (Exception e)
		    {
			// A failure here, such as a missing series that makes split throw, leaves the earlier
			// blacklist in the store and processing goes on with the whitelist.
			e.printStackTrace();
		    }
		    try
		    {
			try
			{
                            countSeparators(this.responseData.getWhitelistedNumber(0));
			}
                        catch (Exception e) {}
                        // Uses the same '#' split and '^' restore as the blacklist. Any failure is
                        // swallowed and leaves the previous whitelist in place.
                        String[] whitelisted = StringSplitter.split(this.responseData.getWhitelistedNumber(0),"#");
                        this.midlet.versionStore.whitelistedNumberCount = whitelisted.length;
			if (this.midlet.versionStore.whitelistedNumberCount < 0)
			{
                            this.midlet.versionStore.whitelistedNumberCount = 0;
                        }
                        else
                        {
                            this.midlet.versionStore.whitelistedNumbers = new String[this.midlet.versionStore.whitelistedNumberCount];
                        }
			for (int k = 0, j = 0; k < whitelisted.length; ++j)
                        {
                            String number = whitelisted[k].replace('^', '#');
                            this.midlet.versionStore.whitelistedNumbers[j] = number;
                            ++k;
			}
                        }
                          catch (Exception e2) {}
		// Copies the boolean from the parsed configuration as it stands; nothing in this file
		// reads it back.
		if (this.responseData.isMadcallEnable())
                {
                    this.midlet.versionStore.madcallEnabled = true;
		}
		else
                {
                    this.midlet.versionStore.madcallEnabled = false;
                }
                    // The assignments below are plain field copies from the parser into the store;
                    // only numberOfMisuseAllowed is converted on the way.
                    this.midlet.versionStore.videoPlayErrorMessage = this.responseData.videoPlayErrorMessage;
                    this.midlet.versionStore.updateUrl = this.responseData.getLatestVersionDownloadUrl();
                    this.midlet.versionStore.latestVersion = this.responseData.getLatestVersion();
                    this.midlet.versionStore.mdn = this.responseData.mdn;
                    this.midlet.versionStore.msgForImpressionFailed = this.responseData.msgForImpressionFailed;
                    this.midlet.versionStore.lastIntroVideoUpdateTime = this.responseData.lastIntroVideoUpdateTime;
                    this.midlet.versionStore.introVideoUrl = this.responseData.introVideoUrl;
                    this.midlet.versionStore.lastRegUpdateTime = this.responseData.lastRegUpdateTime;
                    // refreshInterval and retryInterval are read back with Integer.parseInt before
                    // each lineUp_AutoRunTask call in this file, so they are expected to hold
                    // decimal numbers.
                    this.midlet.versionStore.refreshInterval = this.responseData.connectionTimeoutRescheduleTimeInMinute;
                    this.midlet.versionStore.retryInterval = this.responseData.adInventoryNotAvailableRescheduleTimeInMinute;
                    this.midlet.versionStore.regEditUrl = this.responseData.regEditUrl;
                    this.midlet.versionStore.regStatus = this.responseData.regStatus;
                    this.midlet.versionStore.adMetaDataUrl = this.responseData.adMetaDataUrl;
                    this.midlet.versionStore.impressionInsertUrl = this.responseData.impressionInsertUrl;
                    this.midlet.versionStore.impressionBookedUrl = this.responseData.impressionBookedUrl;
                    this.midlet.versionStore.deactivationOfDndUrl = this.responseData.deactivationOfDndUrl;
                    this.midlet.versionStore.barredUrl = this.responseData.barredUrl;
                    // A non-numeric value throws NumberFormatException here. That exception
                    // reaches the outer catch, so the copies after this line are skipped and the
                    // midlet exits.
                    this.midlet.versionStore.numberOfMisuseAllowed = Integer.parseInt(this.responseData.numberOfMisuseAllowed);
                    this.midlet.versionStore.msgConnectionFailure = this.responseData.msgConnectionFailure;
                    this.midlet.versionStore.ifDndMessage = this.responseData.ifDndMessage;
                    this.midlet.versionStore.ifBarredMessage = this.responseData.ifBarredMessage;
                    this.midlet.versionStore.barredWarningMessage = this.responseData.barredWarningMessage;
                    this.midlet.versionStore.mdnNotFoundMessage = this.responseData.mdnNotFoundMessage;
                    this.midlet.versionStore.adSyncFailedMessage = this.responseData.adSyncFailedMessage;
                    this.midlet.versionStore.adInventoryNotAvailableMessage = this.responseData.adInventoryNotAvailableMessage;
                    this.midlet.versionStore.newAppVersionAvailableMessage = this.responseData.newAppVersionAvailableMessage;
                    this.midlet.versionStore.numberValidationMessage = this.responseData.numberValidationMessage;
                    this.midlet.versionStore.videoPlayErrorMessage = this.responseData.videoPlayErrorMessage;
                    this.midlet.versionStore.outgoingCallsBlockedMessage = this.responseData.outgoingCallsBlockedMessage;
                    this.midlet.versionStore.memoryFullMessage = this.responseData.memoryFullMessage;
                    this.midlet.versionStore.freeCallNotAvailableInTimeSlotMessage = this.responseData.freeCallNotAvailableInTimeSlotMessage;
                    this.midlet.versionStore.numberOfRetryForAdSync = this.responseData.numberOfRetryForAdSync;
                    // The terms text is built by the parser's formatTermsConditions rather than
                    // copied raw, and termsVersion records the update date that came with it.
                    this.midlet.versionStore.termsText = this.responseData.formatTermsConditions();
                    this.midlet.versionStore.termsVersion = this.responseData.termsConditionUpdateDate;
                    this.midlet.versionStore.introEnabled = this.responseData.isIntroEnable();
                    this.midlet.versionStore.dndRegistered = this.responseData.isDndRegistered();
                    this.midlet.versionStore.barredUser = this.responseData.isBarredUser();
                    this.midlet.versionStore.displayAlertOnImpressionFailed = this.responseData.isDisplayAlertOnImpressionFailed();
                    this.midlet.versionStore.lastMadcallUpdateTime = this.responseData.lastMadcallUpdateTime;
                    this.midlet.versionStore.tickerName = this.responseData.tickerName;
                    this.midlet.versionStore.configCallingDateTime = this.responseData.configCallingDateTime;
                    this.midlet.versionStore.counterDetailFlag = this.responseData.counterDetailFlag;
                    try
                    {
                        // The store is sized from regItemCount first. If regItems holds fewer
                        // entries, the exception is swallowed and the later entries stay unset.
                        this.midlet.versionStore.registrationCount = this.responseData.regItemCount;
                        this.midlet.versionStore.allocateRegistrations(this.midlet.versionStore.registrationCount);
                        for (int i = 0; i < this.midlet.versionStore.registrationCount; ++i)
                        {
                            this.midlet.versionStore.setRegistrationEntry(i, this.responseData.regItems[i].name, this.responseData.regItems[i].mode, this.responseData.regItems[i].option, this.responseData.regItems[i].text, this.responseData.regItems[i].compulsory, this.responseData.regItems[i].field, this.responseData.regItems[i].maxSize, this.responseData.regItems[i].value);
                        }
                    }
                    catch (Exception ee) {}
                    // Persists the copied values and reads them back before setAllURL, so the
                    // midlet's URLs are set from what the store now holds.
                    this.midlet.versionStore.saveToStore();
                    this.midlet.versionStore.loadFromStore();
                    this.midlet.setAllURL();
                    // Records today's date in its own record once the configuration has been
                    // stored.
                    final RecordParams untilRecord = new RecordParams();
                    untilRecord.setDate(RecordParams.todayDate());
                    untilRecord.save();
			}
			catch (Exception e)
			{
                            // Reached on any uncaught failure above. The user sees the alert for
                            // two seconds, an automatic run is scheduled after refreshInterval,
                            // and the midlet shuts down.
                            adAlert("There is some problem , please try after sometime ");
                            this.midlet.lineUp_AutoRunTask(Integer.parseInt(this.midlet.versionStore.refreshInterval));
                            this.midlet.destroyApp(true);
                            this.midlet.notifyDestroyed();
			}
    }

    /**
     * Copies the registration fields parsed from the status page into eight parallel arrays in
     * versionStore, one slot per field. A null registrationData or other failure is swallowed by
     * the outer catch.
     */
    private void initRegistrationFields() {
        try {
            // The count is taken from the status-page parse, so it can be 0 when the
            // status_reg_item element was missing or rejected.
            this.midlet.versionStore.profileFieldCount = this.registrationData.regItemCount;
            try {
                this.midlet.versionStore.profileNames = new String[this.midlet.versionStore.profileFieldCount];
                this.midlet.versionStore.profileFieldTypes = new String[this.midlet.versionStore.profileFieldCount];
                this.midlet.versionStore.profileModes = new String[this.midlet.versionStore.profileFieldCount];
                this.midlet.versionStore.profileOptions = new String[this.midlet.versionStore.profileFieldCount];
                this.midlet.versionStore.profileTexts = new String[this.midlet.versionStore.profileFieldCount];
                this.midlet.versionStore.profileCompulsory = new String[this.midlet.versionStore.profileFieldCount];
                this.midlet.versionStore.profileMaxSizes = new String[this.midlet.versionStore.profileFieldCount];
                this.midlet.versionStore.profileParamNames = new String[this.midlet.versionStore.profileFieldCount];
            }
            catch (Exception dbInitErr) {
                // If allocation fails, the loop below writes into whatever arrays the store
                // already had, and the inner catch drops writes that do not fit.
                dbInitErr.printStackTrace();
                System.out.println("initRegistrationVariable   " + dbInitErr);
            }
            // Index k in each store array matches regItems[k]. The item's value goes into
            // profileParamNames, and a failure on one index skips only that index.
            for (int k = 0; k < this.midlet.versionStore.profileFieldCount; ++k) {
                final String name = this.registrationData.regItems[k].name;
                final String option = this.registrationData.regItems[k].option;
                final String text = this.registrationData.regItems[k].text;
                final String compulsory = this.registrationData.regItems[k].compulsory;
                final String maxSize = this.registrationData.regItems[k].maxSize;
                final String field = this.registrationData.regItems[k].field;
                final String mode = this.registrationData.regItems[k].mode;
                final String value = this.registrationData.regItems[k].value;
                try {
                    this.midlet.versionStore.profileNames[k] = name;
                    this.midlet.versionStore.profileFieldTypes[k] = field;
                    this.midlet.versionStore.profileModes[k] = mode;
                    this.midlet.versionStore.profileOptions[k] = option;
                    this.midlet.versionStore.profileTexts[k] = text;
                    this.midlet.versionStore.profileCompulsory[k] = compulsory;
                    this.midlet.versionStore.profileMaxSizes[k] = maxSize;
                    this.midlet.versionStore.profileParamNames[k] = value;
                }
                catch (Exception dbInitErr2) {}
            }
        }
        catch (Exception dbInitErr3) {}
    }

    /**
     * Copies the parsed status items into four parallel arrays in versionStore, following the same
     * pattern and swallowing failures in the same way as initRegistrationFields.
     */
    private void initStatusFields() {
        try {
            this.midlet.versionStore.statusCount = this.registrationData.statusItemCount;
            try {
                this.midlet.versionStore.statusHiddenFlags = new String[this.midlet.versionStore.statusCount];
                this.midlet.versionStore.statusLabels = new String[this.midlet.versionStore.statusCount];
                this.midlet.versionStore.statusCodes = new String[this.midlet.versionStore.statusCount];
                this.midlet.versionStore.statusMessages = new String[this.midlet.versionStore.statusCount];
            }
            catch (Exception dbInitErr) {
                dbInitErr.printStackTrace();
                System.out.println("initStatusVariable compdb  " + dbInitErr);
            }
            // statusItems slots that no status_text element filled are null, so reading them
            // throws and ends the loop at the outer catch.
            for (int k = 0; k < this.midlet.versionStore.statusCount; ++k) {
                final String hidden = this.registrationData.statusItems[k].hidden;
                final String name = this.registrationData.statusItems[k].name;
                final String type = this.registrationData.statusItems[k].type;
                final String text = this.registrationData.statusItems[k].text;
                try {
                    this.midlet.versionStore.statusHiddenFlags[k] = hidden;
                    this.midlet.versionStore.statusLabels[k] = name;
                    this.midlet.versionStore.statusCodes[k] = type;
                    this.midlet.versionStore.statusMessages[k] = text;
                }
                catch (Exception dbInitErr2) {}
            }
        }
        catch (Exception dbInitErr3) {}
    }

    /**
     * Opens and then closes one HTTP connection. Every exception, including one thrown on close,
     * is swallowed, so a caller learns nothing from the call.
     */
    public static void checkNetwork(String url) {
        HttpConnection connection;
        url = url.trim();
        connection = null;
        try {
            connection = (HttpConnection) Connector.open("http://www.google.com");
            connection.close();
        }
        catch (Exception e) {
            try {
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception ecc) {
            }
        }
    }

    /**
     * Posts body to url with a fixed set of header values and returns the response bytes. It
     * returns null on a non-200 status, on any exception, on an exit request before sending, or
     * when closing fails. Callers must check lastRequestOk rather than only the return value.
     */
    public final byte[] sendRequest(String url, final String body, final String description) {
        // date_time is the compact date followed directly by the compact time, both formatted by
        // the midlet from one Date, so the two halves cannot straddle a second boundary.
        final Date now = new Date();
        final String date = mAdCall.formatDateCompact(now);
        final String time = mAdCall.formatTimeCompact(now);
        final String dateTime = date + time;
        // Resets the progress counters to 0 of 0 before any bytes arrive.
        this.setProgress(0, 0, "GDF " + description);
        DataInputStream input = null;
        url = url.trim();
        // Drops the reference to any connection left from an earlier call before a new one is
        // opened.
        connection = null;
        // Spaces in the URL become %20 before Connector.open, which would otherwise receive a raw
        // space.
        final String newURL = encodeSpaces(url);
        try {
            this.connection = (HttpConnection)Connector.open(newURL);
            // Header names below are lowercased with toLowerCase on literals, and most values are
            // lowercased too. A null value throws into the catch below, and the method then
            // returns null.
            this.connection.setRequestProperty("connection", "close");
            this.connection.setRequestProperty("app_id", this.midlet.appId);
            this.connection.setRequestProperty("app_version", this.midlet.midletVersion);
            if (this.midlet.profileInfo != null) {
                this.connection.setRequestProperty("user_agent1", this.midlet.profileInfo);
            }
            this.connection.setRequestProperty("device_model", this.midlet.platform);
            // The value has the form widthxheight taken from the loading canvas; a 240 by 320
            // canvas gives "240x320".
            this.connection.setRequestProperty("screen_size", new StringBuffer().append(this.midlet.loadingCanvas.getWidth()).append("x").append(this.midlet.loadingCanvas.getHeight()).toString());
            System.out.println(new StringBuffer().append("  video_screen_size   ===     ").append(this.midlet.canvasWidth).append("x").append(this.midlet.canvasHeight).toString());
            this.connection.setRequestProperty("video_screen_size", new StringBuffer().append(this.midlet.canvasWidth).append("x").append(this.midlet.canvasHeight).toString());
            this.connection.setRequestProperty("required_response_format".toLowerCase(), this.midlet.responseFormat.toLowerCase());
            this.connection.setRequestProperty("media_type_supported".toLowerCase(), this.midlet.mediaFormat.toLowerCase());
            this.connection.setRequestProperty("rqid".toLowerCase(), this.midlet.rqid.toLowerCase());
            this.connection.setRequestProperty("ad_id".toLowerCase(), this.adId.toLowerCase());
            // Without a global transaction id, the midlet generates a fresh one, so each such
            // request carries its own id.
            if (this.midlet.global_transaction_id != null) {
                this.connection.setRequestProperty("ad_transaction_id".toLowerCase(), this.midlet.global_transaction_id.toLowerCase());
            }
            else {
                this.connection.setRequestProperty("ad_transaction_id".toLowerCase(), this.midlet.generateTransID().toLowerCase());
            }
            this.connection.setRequestProperty("status".toLowerCase(), this.statusCode.toLowerCase());
            this.connection.setRequestProperty("date_time".toLowerCase(), dateTime.toLowerCase());
            this.connection.setRequestProperty("page".toLowerCase(), this.pageName.toLowerCase());
            // Requires versionStore and its mdn to be non-null. A null here aborts the request
            // through the outer catch.
            this.connection.setRequestProperty("a_party_mdn".toLowerCase(), this.midlet.versionStore.mdn.toLowerCase());
            // Sent as the midlet holds it, without the lowercasing applied to the other values.
            this.connection.setRequestProperty("b_party_mdn".toLowerCase(), this.midlet.callNumber);
            this.connection.setRequestProperty("ad_total_duration".toLowerCase(), this.adTotalDuration.toLowerCase());
            this.connection.setRequestProperty("Ad_watched_duration".toLowerCase(), this.adWatchedDuration.toLowerCase());
            this.connection.setRequestProperty("request_type".toLowerCase(), this.requestType.toLowerCase());
            // For example, if reportedConfigCallingDateTime is "A" and configCallingDateTime is
            // "B", both counters are sent with this request. After a 200 reply they are reset and
            // the reported time becomes "B", so later requests leave them out.
            try {
                // Counters are reported only once per new configuration calling time
                if (!this.midlet.versionStore.reportedConfigCallingDateTime.equals(this.midlet.versionStore.configCallingDateTime)) {
                    this.connection.setRequestProperty("pop_up_counter".toLowerCase(), this.midlet.settings.popupCounter.toLowerCase());
                    this.connection.setRequestProperty("free_call_counter".toLowerCase(), this.midlet.settings.freeCallCounter.toLowerCase());
                    this.connection.setRequestProperty("paid_call_counter".toLowerCase(), "0");
                }
                // Sends the reported calling time, which is still the earlier value during the
                // request that carries the counters.
                this.connection.setRequestProperty("config_calling_date_time".toLowerCase(), this.midlet.versionStore.reportedConfigCallingDateTime);
                this.connection.setRequestProperty("counter_detail_flag".toLowerCase(), this.midlet.versionStore.counterDetailFlag);
            }
            catch (Exception ee) {}
            // The registration headers depend on midlet.rqid, so the ad-metadata action must set
            // rqid before it calls this method.
            try {
                if (this.midlet.rqid.equals("adMetaDataRequest")) {
                    this.connection.setRequestProperty("reg_request".toLowerCase(), this.midlet.regRequest);
                    if (this.midlet.regRequest.equals("true")) {
                        try {
                            // Each header name comes from the stored parameter names and its value
                            // from the matching settings entry by index. A failure stops adding
                            // headers but does not stop the request.
                            for (int i = 0; i < this.midlet.versionStore.registrationCount; ++i) {
                                this.connection.setRequestProperty(this.midlet.versionStore.registrationParamNames[i].toLowerCase(), this.midlet.settings.registrationEntries[i].toLowerCase());
                            }
                        }
                        catch (Exception ee2) {}
                    }
                }
            }
            catch (Exception ee3) {}
            // An exit request on the loading canvas abandons the call before anything is sent.
            // lastRequestOk keeps its prior value, which run clears before each action.
            if (this.midlet.loadingCanvas.exitRequested) {
                return null;
            }
            // All requests are POSTs with a form-encoded body; the header values above travel
            // alongside that body.
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream outPost;
            (outPost = this.connection.openOutputStream()).write(body.getBytes());
            if (outPost != null) {
                outPost.flush();
                outPost.close();
            }
            // Read before the status code. HttpConnection.getLength gives -1 for an unknown
            // length, which goes into the progress counters as it is.
            final int length = (int) this.connection.getLength();
            final int responseCode = this.connection.getResponseCode();
            // Any status other than 200, redirects included, yields null with lastRequestOk false.
            if (responseCode != HttpConnection.HTTP_OK) {
                this.lastRequestOk = false;
                return null;
            }
            // Once a 200 arrives, the counters sent with this request count as reported. They are
            // zeroed and the reported calling time is advanced, and both stores are saved.
            if (responseCode == HttpConnection.HTTP_OK) {
                this.responseOk = false;
                try {
                    if (!this.midlet.versionStore.reportedConfigCallingDateTime.equals(this.midlet.versionStore.configCallingDateTime)) {
                        this.midlet.settings.popupCounter = "0";
                        this.midlet.settings.freeCallCounter = "0";
                        this.midlet.settings.saveToStore();
                        this.midlet.versionStore.reportedConfigCallingDateTime = this.midlet.versionStore.configCallingDateTime;
                        this.midlet.versionStore.saveToStore();
                    }
                }
                catch (Exception err) {}
            }
            // The body is read only after the counter bookkeeping, and readResponse sets
            // lastRequestOk when it finishes.
            input = new DataInputStream(this.connection.openInputStream());
            return this.readResponse(input, length, description);
        }
        catch (Exception e) {
            this.lastRequestOk = false;
            return null;
        }
        finally {
            // The return inside this finally block overrides the try block's return, so an
            // exception while closing turns even a fully read body into null with lastRequestOk
            // false.
            try {
                if (input != null) {
                    input.close();
                }
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
            }
            catch (Exception ecc) {
                this.lastRequestOk = false;
                return null;
            }
        }
    }

    /**
     * Shows an Info alert with the message, then holds the calling thread for two seconds. Inside
     * run, that pause keeps the alert on screen before the following destroy or screen change.
     */
    private void adAlert(String msg) {
        final Alert alert = new Alert("Info");
        alert.setString(msg);
        this.midlet.display.setCurrent(alert);
        try {
            Thread.sleep(2000L);
        }
        catch (Exception ex) {}
    }

    /**
     * Worker loop. While workerActive is set it dispatches any pending action and polls every 100
     * ms; otherwise it blocks in waitOrNotify(0) until scheduleAction notifies it. Every exception
     * inside an action is swallowed so that the loop keeps going.
     */
    @Override
    public final void run() {
        try {
            // The loop ends only if workerThread stops referring to this thread; no code shown
            // here reassigns it.
            final Thread me = Thread.currentThread();
            while (this.workerThread == me) {
                if (this.workerActive) {
                    try {
                        // This branch is true only while nothing has ever been scheduled. After an
                        // action has run, workerActive is cleared at dispatch instead.
                        if (!this.actionPending && this.pendingAction == -1) {
                            this.workerActive = false;
                        }
                        if (this.actionPending) {
                            // The flags are cleared before the action runs, so a scheduleAction
                            // call made during the action sets them again and is picked up on the
                            // next pass.
                            this.workerActive = false;
                            this.actionPending = false;
                            this.lastRequestOk = false;
                            // Codes 30 and 33 fetch configuration, 34 fetches the status page, 31
                            // fetches ad metadata, and 26 processes the ads already parsed. Each
                            // case ends with a break on every path.
                            switch (this.pendingAction) {
                                case 26: {
                                    // Works on the adParser that the midlet already holds; it
                                    // sends no metadata request of its own.
                                    this.processAds();
                                    this.midlet.regRequest = "false";
                                    this.midlet.appFlow(17);
                                    break;
                                }
                                case 30: {
                                    this.midlet.rqid = "config";
                                    // Sends the same three fields as form data that sendRequest
                                    // also puts in headers.
                                    final String request = "required_response_format=" + this.midlet.responseFormat + "&media_type_supported=" + this.midlet.mediaFormat + "&rqid=" + this.midlet.rqid;
                                    final byte[] responseData = this.sendRequest(this.midlet.baseUrl, request, "Version Check");
                                    // lastRequestOk can be true only when readResponse returned a
                                    // byte array and closing succeeded, so responseData is
                                    // non-null inside this branch.
                                    if (this.lastRequestOk) {
                                        final String response = new String(responseData).trim();
                                        // For example, "NA#Service down" has its '#' at index 2,
                                        // so status is "NA" and the alert shows "Service down". A
                                        // reply with no '#', or a later one, is parsed as
                                        // configuration data.
                                        final int hIndex = response.indexOf("#");
                                        // A short status prefix before '#' marks a plain-text reply instead of data
                                        if (hIndex != -1 && hIndex < 5) {
                                            final String status = response.substring(0, hIndex);
                                            final String responseMessage = response.substring(hIndex + 1, response.length());
                                            if (status.startsWith("NA")) {
                                                this.adAlert(new StringBuffer().append("").append(responseMessage).toString());
                                                this.midlet.lineUp_AutoRunTask(Integer.parseInt(this.midlet.versionStore.refreshInterval));
                                                this.midlet.destroyApp(true);
                                                this.midlet.notifyDestroyed();
                                                break;
                                            }
                                            // A short status prefix that does not start with NA
                                            // leads to form screen 405, the same screen used when
                                            // the request fails.
                                            this.midlet.ShowFormScreen(405);
                                            break;
                                        }
                                        else {
                                            // parseConfig handles its own failures by exiting the
                                            // midlet, but the lines below still run afterwards.
                                            this.parseConfig(responseData);
                                            if (this.midlet.versionStore == null) {
                                                this.midlet.versionStore = new VersionParamStore(this.midlet);
                                            }
                                            this.midlet.versionStore.loadFromStore();
                                            // Any difference from the running version, older or
                                            // newer, leads to form screen 4. Only an exact match
                                            // continues with flow 14.
                                            if (!this.midlet.versionStore.latestVersion.equals(this.midlet.midletVersion)) {
                                                this.midlet.ShowFormScreen(4);
                                                break;
                                            }
                                            this.midlet.appFlow(14);
                                            break;
                                        }
                                    }
                                    else {
                                        this.midlet.ShowFormScreen(405);
                                        break;
                                    }
                                }
                                case 34: {
                                    this.midlet.rqid = "config";
                                    final String request = "required_response_format=" + this.midlet.responseFormat + "&media_type_supported=" + this.midlet.mediaFormat + "&rqid=" + this.midlet.rqid;
                                    // Sends the same config request as code 30, but the reply is
                                    // handled as status-page XML instead of being passed to
                                    // parseConfig.
                                    final byte[] responseData = this.sendRequest(this.midlet.baseUrl, request, "Status Page");
                                    if (this.lastRequestOk) {
                                        final String response = new String(responseData).trim();
                                        final int hIndex = response.indexOf("#");
                                        if (hIndex != -1 && hIndex < 5) {
                                            final String status = response.substring(0, hIndex);
                                            final String responseMessage = response.substring(hIndex + 1, response.length());
                                            if (status.startsWith("NA")) {
                                                this.adAlert(new StringBuffer().append("").append(responseMessage).toString());
                                                this.midlet.lineUp_AutoRunTask(Integer.parseInt(this.midlet.versionStore.refreshInterval));
                                                this.midlet.destroyApp(true);
                                                this.midlet.notifyDestroyed();
                                                break;
                                            }
                                            this.adAlert("Unable to provide Configuration data from the server. Please try again!");
                                            this.midlet.appFlow(17);
                                            break;
                                        }
                                        else {
                                            try {
                                                try {
                                                    // Reusing the object keeps its item indexes from
                                                    // earlier replies, and the wrap checks below bring
                                                    // them back to 0 once they reach the count.
                                                    if (this.registrationData == null) {
                                                        this.registrationData = new RegistrationData(this.midlet);
                                                    }
                                                    final RegistrationData formData = this.registrationData;
                                                    try {
                                                        // Parses the whole reply into an element tree held
                                                        // in memory before walking it.
                                                        final DocumentHandler handler = new DocumentHandler();
                                                        handler.parse(new CallContext(new InputStreamReader(new ByteArrayInputStream(responseData))));
                                                        final ElementNode dataXml = handler.getRootElement();
                                                        // Only child nodes whose typeAt equals 4 are
                                                        // descended into or matched; other node kinds at
                                                        // each level are skipped.
                                                        final int elementType = 4;
                                                        // Values sit three element levels below the root
                                                        for (int rootSize = dataXml.size(), i = 0; i < rootSize; ++i) {
                                                            if (dataXml.typeAt(i) == elementType) {
                                                                final ElementNode item = dataXml.elementAt(i);
                                                                for (int itemSize = item.size(), j = 0; j < itemSize; ++j) {
                                                                    if (item.typeAt(j) == elementType) {
                                                                        final ElementNode element = item.elementAt(j);
                                                                        for (int elementSize = element.size(), k = 0; k < elementSize; ++k) {
                                                                            if (element.typeAt(k) == elementType) {
                                                                                final ElementNode xmlElement = element.elementAt(k);
                                                                                // Names are matched after trimming and uppercasing
                                                                                // both sides, so "Status_Item" and "STATUS_ITEM" are
                                                                                // treated alike.
                                                                                final String dataName = xmlElement.getName();
                                                                                try {
                                                                                    if (dataName.trim().toUpperCase().equals("status_item".trim().toUpperCase())) {
                                                                                        try {
                                                                                            // Accepts 0 up to the reply's byte length. An
                                                                                            // out-of-range or non-numeric value falls back to 0,
                                                                                            // giving an empty items array.
                                                                                            formData.statusItemCount = parseItemCount(xmlElement.textAt(0), responseData.length);
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.statusItemCount = 0;
                                                                                        }
                                                                                        formData.statusItems = new StatusItem[formData.statusItemCount];
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_hidden".trim().toUpperCase())) {
                                                                                        try {
                                                                                            formData.statusHidden = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.statusHidden = "";
                                                                                        }
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_name".trim().toUpperCase())) {
                                                                                        try {
                                                                                            formData.statusName = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.statusName = "";
                                                                                        }
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_type".trim().toUpperCase())) {
                                                                                        try {
                                                                                            formData.statusType = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.statusType = "";
                                                                                        }
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_text".trim().toUpperCase())) {
                                                                                        try {
                                                                                            // When the index has reached the count, it wraps to
                                                                                            // 0. For example, with a count of 2, a third
                                                                                            // status_text overwrites slot 0.
                                                                                            if (formData.statusItemCount == formData.statusIndex) {
                                                                                                formData.statusIndex = 0;
                                                                                            }
                                                                                            formData.statusText = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.statusText = "";
                                                                                        }
                                                                                        (formData.statusItems[formData.statusIndex] = new StatusItem()).set(formData.statusIndex, formData.statusHidden, formData.statusName, formData.statusType, formData.statusText);
                                                                                        ++formData.statusIndex;
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_reg_item".trim().toUpperCase())) {
                                                                                        try {
                                                                                            // Here an invalid count sets regItemCount to 0 but
                                                                                            // keeps the regItems and selectedValues arrays from
                                                                                            // before.
                                                                                            formData.regItemCount = parseItemCount(xmlElement.textAt(0), responseData.length);
                                                                                            formData.regItems = new RegistrationField[formData.regItemCount];
                                                                                            // selectedValues is static on RegistrationData, so
                                                                                            // it is shared across every instance and replaced
                                                                                            // each time a registration count is parsed.
                                                                                            RegistrationData.selectedValues = new String[formData.regItemCount];
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.regItemCount = 0;
                                                                                        }
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_reg_name".trim().toUpperCase())) {
                                                                                        try {
                                                                                            formData.regName = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.regName = "";
                                                                                        }
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_reg_compulsory".trim().toUpperCase())) {
                                                                                        try {
                                                                                            formData.regCompulsory = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.regCompulsory = "";
                                                                                        }
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_reg_field".trim().toUpperCase())) {
                                                                                        try {
                                                                                            formData.regField = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.regField = "";
                                                                                        }
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_reg_mode".trim().toUpperCase())) {
                                                                                        try {
                                                                                            formData.regMode = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.regMode = "";
                                                                                        }
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_reg_option".trim().toUpperCase())) {
                                                                                        try {
                                                                                            formData.regOption = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception ex2) {
                                                                                            formData.regOption = "";
                                                                                        }
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_reg_text".trim().toUpperCase())) {
                                                                                        try {
                                                                                            formData.regText = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.regText = "";
                                                                                        }
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_reg_maxsize".trim().toUpperCase())) {
                                                                                        try {
                                                                                            formData.regMaxSize = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.regMaxSize = "";
                                                                                        }
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_reg_value".trim().toUpperCase())) {
                                                                                        try {
                                                                                            // The same wrap rule as status items: a value
                                                                                            // arriving when regIndex equals regItemCount is
                                                                                            // written to slot 0.
                                                                                            if (formData.regIndex == formData.regItemCount) {
                                                                                                formData.regIndex = 0;
                                                                                            }
                                                                                            formData.regValue = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception exc) {
                                                                                            formData.regValue = "";
                                                                                        }
                                                                                        (formData.regItems[formData.regIndex] = new RegistrationField()).set(formData.regIndex, formData.regName, formData.regCompulsory, formData.regField, formData.regMode, formData.regOption, formData.regText, formData.regMaxSize, formData.regValue);
                                                                                        ++formData.regIndex;
                                                                                    }
                                                                                    else if (dataName.trim().toUpperCase().equals("status_reg_value_selected".trim().toUpperCase())) {
                                                                                        try {
                                                                                            if (formData.regItemCount == formData.selectedIndex) {
                                                                                                formData.selectedIndex = 0;
                                                                                            }
                                                                                            // Indexed by its own counter, so the selected values
                                                                                            // line up with registration fields only if they
                                                                                            // arrive in the same order.
                                                                                            RegistrationData.selectedValues[formData.selectedIndex] = xmlElement.textAt(0);
                                                                                        }
                                                                                        catch (Exception ex2) {
                                                                                            RegistrationData.selectedValues[formData.selectedIndex] = "";
                                                                                        }
                                                                                        ++formData.selectedIndex;
                                                                                    }
                                                                                }
                                                                                catch (Exception e) {
                                                                                    // Any exception while handling one element, such as
                                                                                    // writing past an array, skips that element and the
                                                                                    // walk continues.
                                                                                    continue;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    catch (IOException ex) {
                                                        // An IOException from parsing is only printed. The
                                                        // code below still copies whatever the walk had
                                                        // collected before it.
                                                        ex.printStackTrace();
                                                    }
                                                    if (this.midlet.versionStore == null) {
                                                        this.midlet.versionStore = new VersionParamStore(this.midlet);
                                                    }
                                                    // Copies the collected form data into versionStore,
                                                    // then saves, reloads, sets the midlet URLs and
                                                    // records today's date, as parseConfig does.
                                                    this.initRegistrationFields();
                                                    this.initStatusFields();
                                                    this.midlet.versionStore.saveToStore();
                                                    this.midlet.versionStore.loadFromStore();
                                                    this.midlet.setAllURL();
                                                    final RecordParams untilRecord = new RecordParams();
                                                    untilRecord.setDate(RecordParams.todayDate());
                                                    untilRecord.save();
                                                }
                                                catch (Exception e) {
                                                    // Any other exception from the walk setup, the
                                                    // copies or the store writes lands here. The network
                                                    // alert is shown although the reply has already
                                                    // arrived.
                                                    this.adAlert("No mobile data network available, Please check mobile data is on.");
                                                    this.midlet.appFlow(21);
                                                    break;
                                                }
                                                if (this.midlet.versionStore == null) {
                                                    this.midlet.versionStore = new VersionParamStore(this.midlet);
                                                }
                                                this.midlet.versionStore.loadFromStore();
                                                // A new status list form is built on each visit and
                                                // loads its items from the store just reloaded.
                                                this.midlet.statusList = new StatusListForm(this.midlet);
                                                this.midlet.statusList.loadStatusItems();
                                                this.midlet.display.setCurrent(this.midlet.statusList);
                                                this.pageName = "";
                                            }
                                            catch (Exception e) {
                                                // Clears the flags in case a scheduleAction call
                                                // during this action set them, so the failed status
                                                // page is not retried at once.
                                                if (this.workerActive) {
                                                    this.workerActive = false;
                                                }
                                                if (this.actionPending) {
                                                    this.actionPending = false;
                                                }
                                                this.adAlert("No mobile data network available, Please check mobile data is on.");
                                                this.midlet.appFlow(21);
                                            }
                                            break;
                                        }
                                    }
                                    else if (this.midlet.statusDismissed) {
                                        // When the status screen has been dismissed, a failed
                                        // request exits the midlet and schedules a retry after
                                        // retryInterval. Otherwise the user goes to flow 21.
                                        this.adAlert("Unable to provide data from the server. Please try again!");
                                        this.midlet.lineUp_AutoRunTask(Integer.parseInt(this.midlet.versionStore.retryInterval));
                                        this.midlet.destroyApp(true);
                                        this.midlet.notifyDestroyed();
                                        break;
                                    }
                                    else {
                                        this.adAlert("Unable to provide data from the server. Please try again!");
                                        this.midlet.appFlow(21);
                                        break;
                                    }
                                }
                                case 33: {
                                    this.midlet.rqid = "deactivateDND";
                                    final String request = "required_response_format=" + this.midlet.responseFormat + "&media_type_supported=" + this.midlet.mediaFormat + "&rqid=" + this.midlet.rqid;
                                    // Posts to the stored deactivation URL, and a successful data
                                    // reply is handled exactly like a configuration reply.
                                    final byte[] responseData = this.sendRequest(this.midlet.deactivationOfDndUrl, request, "DND_Active");
                                    if (this.lastRequestOk) {
                                        final String response = new String(responseData).trim();
                                        final int hIndex = response.indexOf("#");
                                        // Any short status prefix exits the midlet. NA shows the
                                        // server's message, while any other prefix shows a generic
                                        // retry prompt.
                                        if (hIndex != -1 && hIndex < 5) {
                                            final String status = response.substring(0, hIndex);
                                            final String responseMessage = response.substring(hIndex + 1, response.length());
                                            if (status.startsWith("NA")) {
                                                this.adAlert(responseMessage);
                                                this.midlet.lineUp_AutoRunTask(Integer.parseInt(this.midlet.versionStore.refreshInterval));
                                                this.midlet.destroyApp(true);
                                                this.midlet.notifyDestroyed();
                                                break;
                                            }
                                            this.adAlert("Please try again!");
                                            this.midlet.lineUp_AutoRunTask(Integer.parseInt(this.midlet.versionStore.refreshInterval));
                                            this.midlet.destroyApp(true);
                                            this.midlet.notifyDestroyed();
                                            break;
                                        }
                                        else {
                                            this.parseConfig(responseData);
                                            if (this.midlet.versionStore == null) {
                                                this.midlet.versionStore = new VersionParamStore(this.midlet);
                                            }
                                            this.midlet.versionStore.loadFromStore();
                                            if (!this.midlet.versionStore.latestVersion.equals(this.midlet.midletVersion)) {
                                                this.midlet.ShowFormScreen(4);
                                                break;
                                            }
                                            this.midlet.appFlow(14);
                                            break;
                                        }
                                    }
                                    else {
                                        // The connection-failure message comes from the stored
                                        // configuration, so versionStore must already be loaded.
                                        this.adAlert(this.midlet.versionStore.msgConnectionFailure);
                                        this.midlet.lineUp_AutoRunTask(Integer.parseInt(this.midlet.versionStore.refreshInterval));
                                        this.midlet.destroyApp(true);
                                        this.midlet.notifyDestroyed();
                                        break;
                                    }
                                }
                                case 31: {
                                    // rqid must be set before sendRequest because sendRequest adds
                                    // the reg_request and registration headers only for this
                                    // value.
                                    this.midlet.rqid = "adMetaDataRequest";
                                    final String request = "required_response_format=" + this.midlet.responseFormat + "&media_type_supported=" + this.midlet.mediaFormat + "&rqid=" + this.midlet.rqid;
                                    final byte[] responseData = this.sendRequest(this.midlet.adMetaDataUrl, request, "AdMetaData");
                                    if (this.lastRequestOk) {
                                        final String response = new String(responseData).trim();
                                        final int hIndex = response.indexOf("#");
                                        // A short status reply shows its message through
                                        // displayStatusAlert and schedules a run, but unlike the
                                        // other actions it leaves the midlet running.
                                        if (hIndex != -1 && hIndex < 5) {
                                            final String responseMessage = response.substring(hIndex + 1, response.length());
                                            this.midlet.displayStatusAlert(new StringBuffer().append("").append(responseMessage).toString());
                                            this.midlet.lineUp_AutoRunTask(Integer.parseInt(this.midlet.versionStore.refreshInterval));
                                            break;
                                        }
                                        try {
                                            if (this.midlet.adParser == null) {
                                                this.midlet.adParser = new AdParser(this.midlet);
                                            }
                                            // The midlet keeps the parser, so action 26 can
                                            // reprocess its results later without a new request.
                                            this.midlet.adParser.parse(responseData);
                                            // After a registration submission, regStatus is stored
                                            // as "false" and the flow moves to 15 without
                                            // processing ads.
                                            if (this.midlet.regRequest.equals("true")) {
                                                this.midlet.versionStore.regStatus = "false";
                                                this.midlet.versionStore.saveToStore();
                                                this.midlet.appFlow(15);
                                                break;
                                            }
                                            this.processAds();
                                            this.midlet.appFlow(17);
                                            break;
                                        }
                                        catch (Exception exception) {
                                            // A parse failure after a registration submission
                                            // shows an exit alert. Otherwise the ad-sync failure
                                            // message is shown and the midlet exits with a retry
                                            // scheduled.
                                            if (this.midlet.regRequest.equals("true")) {
                                                this.midlet.displayExitAlert("Registration form is not submitted successfully ");
                                                break;
                                            }
                                            this.adAlert(new StringBuffer().append("").append(this.midlet.versionStore.adSyncFailedMessage).toString());
                                            this.midlet.lineUp_AutoRunTask(Integer.parseInt(this.midlet.versionStore.retryInterval));
                                            this.midlet.destroyApp(true);
                                            this.midlet.notifyDestroyed();
                                            break;
                                        }
                                    }
                                    else if (this.midlet.regRequest.equals("true")) {
                                        // A failed request after a registration submission is
                                        // reported the same way as a parse failure.
                                        this.midlet.displayExitAlert("Registration form is not submitted successfully ");
                                        break;
                                    }
                                    else {
                                        this.adAlert(this.midlet.versionStore.msgConnectionFailure);
                                        this.midlet.lineUp_AutoRunTask(Integer.parseInt(this.midlet.versionStore.refreshInterval));
                                        this.midlet.destroyApp(true);
                                        this.midlet.notifyDestroyed();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {}
                    // Polls again after 100 ms while workerActive is set, so an action scheduled
                    // during this one is picked up.
                    this.waitOrNotify(100);
                    continue;
                }
                // Blocks until scheduleAction notifies, unless an action has already set
                // workerActive.
                this.waitOrNotify(0);
            }
        }
        catch (Exception e2) {}
    }

    // 0 waits until notified (unless an action is already scheduled), -1 wakes the worker, any other value waits that many milliseconds
    private void waitOrNotify(final int timeout) {
        // Both wait and notify run while holding this object's monitor, which Object.wait and
        // Object.notify require.
        try {
            synchronized (this) {
                if (timeout == 0) {
                    // Checking workerActive while holding the lock lets a schedule that set the
                    // flag before this point skip the wait.
                    if (!this.workerActive) this.wait();
                }
                else if (timeout == -1) {
                    this.notify();
                }
                else {
                    // A timed wait returns early on notify, so scheduleAction wakes a polling
                    // worker too.
                    this.wait((long)timeout);
                }
            }
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Replaces each space with %20 and copies every other character unchanged; "a b" becomes
     * "a%20b". A null input returns null.
     */
    private static String encodeSpaces(final String url) {
        if (url == null) {
            return null;
        }
        final StringBuffer sb = new StringBuffer(url.length());
        for (int i = 0; i < url.length(); ++i) {
            final char c = url.charAt(i);
            switch (c) {
                case ' ': {
                    sb.append("%20");
                    break;
                }
                default: {
                    sb.append(c);
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns the collected bytes. On success
     * it sets lastRequestOk. An IOException mid-read returns null and leaves the flag unchanged.
     */
    private byte[] readResponse(final InputStream inputStream, final int length, final String description) {
        byte[] returnResult = null;
        try {
            final ByteArrayOutputStream bytestream = new ByteArrayOutputStream(1024);
            final byte[] buf = new byte[1024];
            int count = 0;
            int read = 0;
            try {
                // An exit request stops the loop early. The bytes read so far are still returned,
                // and lastRequestOk is still set.
                while ((count = inputStream.read(buf)) >= 0 && !this.midlet.loadingCanvas.exitRequested) {
                    bytestream.write(buf, 0, count);
                    read += count;
                    // Updates the counters after each chunk; with an unknown length the total
                    // stays -1.
                    this.setProgress(read, length, description);
                }
                returnResult = bytestream.toByteArray();
                this.lastRequestOk = true;
            }
            catch (IOException e) {}
        }
        catch (Exception eee) {
            return null;
        }
        return returnResult;
    }

    /**
     * Closes the connection sendRequest currently holds and swallows any Throwable. The field is
     * set back to null only by sendRequest.
     */
    public final void closeConnection() {
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        }
        catch (Throwable t) {}
    }

    // Every listed item needs its own element, so a count cannot exceed the response size
    private static int parseItemCount(final String text, final int limit) {
        final int count = Integer.parseInt(text);
        // With a 500-byte reply, "600" and "-1" both throw, while "3" is returned. The callers'
        // catch blocks turn a rejection into a count of 0.
        if (count < 0 || count > limit) {
            throw new NumberFormatException(text);
        }
        return count;
    }

    /**
     * Counts occurrences of '#' by restarting the search one past each hit. For example, "1#2#3"
     * gives 2, and a null input is caught and gives 0.
     */
    private static int countSeparators(final String inputStr) {
        final String checkStr = "#";
        int counter = 0;
        int pos = 0;
        try {
            while ((pos = inputStr.indexOf(checkStr, pos)) != -1) {
                ++counter;
                ++pos;
            }
        }
        catch (Exception eeq) {}
        return counter;
    }

    /**
     * Stores the progress values in the public counters only.
     */
    private void setProgress(final int numBytes, final int totalBytes, final String description) {
        this.bytesRead = numBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * Reconciles stored ads with the parsed metadata. First it removes stored ads whose id is
     * missing from the first group. Then, for each parsed ad in group order, it fetches content
     * when the ad is new or changed, and re-adds ads that match both id and modification time. A
     * failure outside the per-ad try exits the midlet.
     */
    private void processAds() {
        // adIndex is reset on every call because it walks the parser's ads from the first one.
        this.adIndex = 0;
        try {
            final int groupCount = this.midlet.adParser.itemCounts.size();
            // Only the first group's count bounds the removal pass. Ads in later groups are not
            // compared there.
            final int adCount = this.midlet.adParser.getItemCount(0);
            // Saves the current ad configuration before reading its id and time arrays for the
            // snapshot.
            this.midlet.adConfig.save();
            final int storedAdCount = this.midlet.adConfig.adIds.length;
            this.knownAdIds = new String[storedAdCount];
            this.knownModifiedTimes = new String[storedAdCount];
            for (int i = 0; i < storedAdCount; ++i) {
                this.knownAdIds[i] = this.midlet.adConfig.adIds[i];
                this.knownModifiedTimes[i] = this.midlet.adConfig.videoModifiedTimes[i];
            }
            // Drop stored ads that are no longer offered
            if (storedAdCount != 0) {
                // Each stored ad is checked against the first adCount parsed ids. Ids are numeric
                // strings, which removeAd receives as ints.
                for (int i = 0; i < storedAdCount; ++i) {
                    for (int j = 0; j < adCount; ++j) {
                        if (this.knownAdIds[i].equals(this.midlet.adParser.getAdId(j))) {
                            this.adExists = true;
                            break;
                        }
                        // When adCount is greater than 0, adExists ends true exactly when one of
                        // the parsed ids equals this stored id, because a match breaks out before
                        // the reset.
                        this.adExists = false;
                    }
                    if (!this.adExists) {
                        this.midlet.adConfig.removeAd(Integer.parseInt(this.midlet.adConfig.adIds[i]));
                    }
                }
            }
            // Counts the ads added in this pass. The value is passed to addAd as its first
            // argument: 0 for the first ad added, 1 for the next, and so on.
            int totalImpressions = 0;
            for (int i = 0; i < groupCount; ++i) {
                final int adInGroup = this.midlet.adParser.getItemCount(i);
                // startGroup receives the group's size before that group's ads are handled.
                this.midlet.adConfig.startGroup(adInGroup);
                for (int j = 0; j < adInGroup; ++j) {
                    // An ad with the same id and modification time is already stored
                    if (storedAdCount != 0) {
                        // The loop stops at the first stored ad with the same id and the same
                        // time. If no stored ad matches both, needsFetch ends true.
                        for (int p = 0; p < storedAdCount; ++p) {
                            if (this.midlet.adParser.getAdId(this.adIndex).equals(this.knownAdIds[p])) {
                                // A stored ad with the same id but a different modification time
                                // counts as changed and is fetched again.
                                if (this.midlet.adParser.getVideoModifiedTime(this.adIndex).equals(this.knownModifiedTimes[p])) {
                                    this.needsFetch = false;
                                    this.adUnchanged = true;
                                    if (this.midlet.versionStore == null) {
                                        this.midlet.versionStore = new VersionParamStore(this.midlet);
                                    }
                                    // An unchanged ad copies lastMadcallUpdateTime into
                                    // syncedMadcallUpdateTime, and the store is saved.
                                    this.midlet.versionStore.syncedMadcallUpdateTime = this.midlet.versionStore.lastMadcallUpdateTime;
                                    this.midlet.versionStore.saveToStore();
                                    break;
                                }
                                this.needsFetch = true;
                            }
                            else {
                                this.needsFetch = true;
                            }
                        }
                    }
                    try {
                        if (this.needsFetch) {
                            this.midlet.rqid = "adFetch";
                            this.adUnchanged = false;
                            // The content request posts ad_id in the body, and this.adId makes
                            // sendRequest send the same id as a header.
                            final String request = "ad_id=" + this.midlet.adParser.getAdId(this.adIndex);
                            this.adId = this.midlet.adParser.getAdId(this.adIndex);
                            this.fetchPending = true;
                            // Content comes from the ad's file URL. A failed or empty download is
                            // not saved, and the ad still counts as not unchanged.
                            final byte[] responseData = this.sendRequest(this.midlet.adParser.getFileUrlWithId(this.adIndex), request, this.midlet.adParser.getAdId(this.adIndex));
                            if (this.lastRequestOk && responseData.length > 0) {
                                this.midlet.adConfig.saveAdContent(Integer.parseInt(this.midlet.adParser.getAdId(this.adIndex)), responseData);
                            }
                        }
                        // Any fetch leaves adUnchanged false, so a fetched ad decrements the
                        // static AdConfig.adCount and is not passed to addAd here.
                        if (!this.adUnchanged) {
                            --AdConfig.adCount;
                        }
                        else {
                            if (this.midlet.versionStore == null) {
                                this.midlet.versionStore = new VersionParamStore(this.midlet);
                            }
                            this.midlet.versionStore.syncedMadcallUpdateTime = this.midlet.versionStore.lastMadcallUpdateTime;
                            this.midlet.versionStore.saveToStore();
                            // 46 is the character code of '.', so a file URL ending in /12.3gp
                            // gives ".3gp". A URL without a dot throws here, and the ad is
                            // skipped.
                            final String fileExt = this.midlet.adParser.getFileUrlWithId(this.adIndex).substring(this.midlet.adParser.getFileUrlWithId(this.adIndex).lastIndexOf(46), this.midlet.adParser.getFileUrlWithId(this.adIndex).length());
                            // Copies every parsed attribute of the current ad, plus the file
                            // extension, into the ad configuration, which is saved straight after.
                            this.midlet.adConfig.addAd(totalImpressions, this.midlet.adParser.getAdId(this.adIndex), this.midlet.adParser.getAdName(this.adIndex), this.midlet.adParser.getAdType(this.adIndex), this.midlet.adParser.getPlacingType(this.adIndex), this.midlet.adParser.getFileUrlWithId(this.adIndex), this.midlet.adParser.getProviderName(this.adIndex), this.midlet.adParser.getStartDate(this.adIndex), this.midlet.adParser.getEndDate(this.adIndex), this.midlet.adParser.getFreeCallsPerDay(this.adIndex), this.midlet.adParser.getStartTime(this.adIndex), this.midlet.adParser.getEndTime(this.adIndex), this.midlet.adParser.getImpressionsBought(this.adIndex), this.midlet.adParser.getImpressionsRemaining(this.adIndex), this.midlet.adParser.isPostCallEnabled(this.adIndex), this.midlet.adParser.getPostAdUrl(this.adIndex), this.midlet.adParser.getSecondsAfterRequest(this.adIndex), this.midlet.adParser.getMsg1(this.adIndex), this.midlet.adParser.getMsg2(this.adIndex), this.midlet.adParser.getMsg3(this.adIndex), this.midlet.adParser.getAdDesc(this.adIndex), this.midlet.adParser.getPriority(this.adIndex), this.midlet.adParser.getVideoModifiedTime(this.adIndex), this.midlet.adParser.getFileNotify(this.adIndex), fileExt);
                            this.midlet.adConfig.save();
                            // A fetchPending left by an earlier fetch is consumed by the first ad
                            // that reaches this point. The handler receives this ad's id and
                            // notify value.
                            if (this.fetchPending) {
                                this.fetchPending = false;
                                this.midlet.AdFetch_Confirmation_Handler(Integer.parseInt(this.midlet.adParser.getAdId(this.adIndex)), this.midlet.adParser.getFileNotify(this.adIndex));
                            }
                            // adUnchanged is reset so that the next ad must match again before it
                            // can be added.
                            ++totalImpressions;
                            this.adUnchanged = false;
                        }
                    }
                    catch (Exception e) {}
                    // adIndex advances even when the per-ad try failed, so one bad ad does not
                    // shift the rest.
                    ++this.adIndex;
                }
            }
        }
        catch (Exception e2) {
            // Reached when the parser or stored configuration cannot be read, for example when no
            // parser exists yet. It shows an alert, schedules a run after refreshInterval and
            // destroys the midlet.
            this.adAlert("There is some problem , please try after sometime ");
            this.midlet.lineUp_AutoRunTask(Integer.parseInt(this.midlet.versionStore.refreshInterval));
            this.midlet.destroyApp(true);
            this.midlet.notifyDestroyed();
        }
    }
}
