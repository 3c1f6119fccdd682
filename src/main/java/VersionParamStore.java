/*
 * Keeps the app's saved settings as public fields and stores them as one binary record in an MIDP
 * record store. The fields are strings, flags, number lists and three tables of parallel arrays
 * for registration, status and profile fields. serialize writes the fields with DataOutputStream
 * in a fixed order, and updateVars reads them back in the same order, so a new field must go at
 * the same position in both. loadFromStore reads record 1, or, if the store is empty, resets the
 * fields to defaults and calls saveToStore to create that record. saveToStore and
 * saveParamsToStore both set the shared storeEmpty flag just before writeRecord, which uses it to
 * choose between adding and replacing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class VersionParamStore {

    private mAdCall adCall;
    /**
     * The store is opened with the create flag, so renaming it starts from a new empty store:
     * earlier saved data is never read and loadFromStore takes its defaults path.
     */
    private String storeName = "versions24";
    /**
     * Shared by both save methods and writeRecord, and set just before each writeRecord call. True
     * means the store has no records, so addRecord is used; in a new store the first added record
     * gets ID 1, the ID that setRecord and getRecord use later.
     */
    private boolean storeEmpty;
    // whitelisted numbers (list_of_whitelisted_number)
    public String[] whitelistedNumbers;
    // blacklisted number series (list_of_blacklisted_number_series_for_madcalls)
    public String[] blacklistedNumberSeries;
    // for additional parameters
    private String paramStorePrefix = "Intro_Video";

    /**
     * The list counts drive the loops in serialize, so a count larger than its array throws there,
     * and serialize then returns null instead of bytes.
     */
    public int blacklistedNumberSeriesCount = 0;
    public int whitelistedNumberCount = 0;

    // config
    public String latestVersion = "";
    public String updateUrl = "";
    public String lastMadcallUpdateTime = "";
    public String syncedMadcallUpdateTime = "";
    public String introVideoUrl = "";
    public String registeredIntroVideoUrl = "";
    boolean madcallEnabled = false;
    boolean introEnabled = true;
    boolean debugMode = false;
    boolean introAlwaysSkipped = false;
    /**
     * This initial value holds only until loadFromStore runs; the empty-store path assigns a
     * longer all-ones value before the first save.
     */
    public String mdn = "11111";
    public boolean displayAlertOnImpressionFailed = false;
    public String msgForImpressionFailed = "";
    public String lastIntroVideoUpdateTime = "";
    public String channel = "";
    public String lastRegUpdateTime = "";
    public String regEditUrl = "";
    String adMetaDataUrl = "";
    String regStatus = "";
    public String impressionInsertUrl = "";
    public String impressionBookedUrl = "";
    String deactivationOfDndUrl = "";
    String barredUrl = "";
    /**
     * Apart from the three table counts and the two list counts, this is the only value stored as
     * an int; every other scalar is a UTF string or a boolean.
     */
    int numberOfMisuseAllowed = 0;
    boolean dndRegistered = false;
    boolean barredUser = false;
    String msgConnectionFailure = "";
    String ifDndMessage = "";
    String ifBarredMessage = "";
    String barredWarningMessage = "";
    String mdnNotFoundMessage = "";
    String adSyncFailedMessage = "";
    String adInventoryNotAvailableMessage = "";
    String newAppVersionAvailableMessage = "";
    String numberValidationMessage = "";
    String videoPlayErrorMessage = "";
    String outgoingCallsBlockedMessage = "";
    String memoryFullMessage = "";
    String freeCallNotAvailableInTimeSlotMessage = "";
    String numberOfRetryForAdSync = "";
    public String partnerId = "";
    public String partnerKey = "";
    String callerId = "";
    String calleeId = "";
    /**
     * The intervals are kept as strings, and the empty-store path restores the same "30" and
     * "180".
     */
    public String refreshInterval = "30";
    public String retryInterval = "180";
    String reportedConfigCallingDateTime = "";
    String configCallingDateTime = "";
    /**
     * The empty-store path resets codeStart and codeEnd to empty strings, not to these six-zero
     * initial values.
     */
    String codeStart = "000000";
    String codeEnd = "000000";
    String counterDetailFlag = "N";
    /**
     * termsText through limitText are saved and loaded but are not reset in the empty-store path,
     * so on first launch they keep these empty initial values.
     */
    String termsText = "";
    String termsVersion = "";
    String acceptedTermsVersion = "";
    String tickerName = "";
    String limitText = "";

    // regs
    public String[] registrationNames;
    /**
     * Each registration row is one index across the eight registration arrays, and
     * registrationCount is the number of rows; serialize writes a row's eight strings together in
     * the order these fields are declared.
     */
    public String[] registrationModes;
    public String[] registrationOptions;
    public String[] registrationTexts;
    public String[] registrationCompulsory;
    public String[] registrationFieldTypes;
    public String[] registrationMaxSizes;
    public String[] registrationParamNames;
    /**
     * Written as the first int of the record, ahead of the arrays it sizes, because updateVars
     * needs it before it can allocate them.
     */
    public int registrationCount = 0;

    // status
    public String[] statusHiddenFlags;
    public String[] statusLabels;
    public String[] statusCodes;
    public String[] statusMessages;
    /**
     * Status rows use four parallel arrays, in the same way as the registration rows.
     */
    public int statusCount = 0;

    // profile (status registration) form fields
    public String[] profileNames;
    public String[] profileFieldTypes;
    public String[] profileModes;
    public String[] profileOptions;
    public String[] profileTexts;
    public String[] profileCompulsory;
    public String[] profileMaxSizes;
    public String[] profileParamNames;
    /**
     * Profile rows use eight parallel arrays; they are written last in the record, after the
     * status rows.
     */
    public int profileFieldCount = 0;

    /**
     * Stores only the midlet reference; every other field keeps its initial value until
     * loadFromStore replaces it.
     */
    public VersionParamStore(mAdCall midlet) {

        adCall = midlet;
    }


    /**
     * convert and write data to byte[]
     */
    private byte[] serialize() {

        // The streams start as null so the finally block can reach them; if construction fails,
        // the close calls throw NullPointerException, which those catches swallow.
        ByteArrayOutputStream baStream = null;
        DataOutputStream daStream = null;
        byte[] data = null;

        try {
            // converting  the data from object to bytes
            baStream = new ByteArrayOutputStream();
            daStream = new DataOutputStream(baStream);
            // The three table counts come first, then introAlwaysSkipped; updateVars reads the
            // same four values in the same positions.
            daStream.writeInt(registrationCount);
            daStream.writeInt(statusCount);
            daStream.writeInt(profileFieldCount);
            // boolean
            daStream.writeBoolean(introAlwaysSkipped);
            daStream.writeUTF(latestVersion);
            daStream.writeUTF(updateUrl);
            daStream.writeUTF(lastMadcallUpdateTime);
            daStream.writeUTF(introVideoUrl);
            daStream.writeUTF(registeredIntroVideoUrl);
            daStream.writeUTF(syncedMadcallUpdateTime);
            daStream.writeUTF(mdn);
            daStream.writeUTF(msgForImpressionFailed);
            daStream.writeUTF(lastIntroVideoUpdateTime);
            daStream.writeUTF(channel);
            daStream.writeUTF(lastRegUpdateTime);
            daStream.writeUTF(regEditUrl);
            daStream.writeUTF(adMetaDataUrl);
            daStream.writeUTF(regStatus);
            daStream.writeUTF(impressionInsertUrl);
            daStream.writeUTF(impressionBookedUrl);
            daStream.writeUTF(deactivationOfDndUrl);
            daStream.writeUTF(barredUrl);
            // One int in the middle of the string run; a reader that expects a UTF string here
            // would read the wrong bytes from this point on.
            daStream.writeInt(numberOfMisuseAllowed);
            daStream.writeUTF(msgConnectionFailure);
            daStream.writeUTF(ifDndMessage);
            daStream.writeUTF(ifBarredMessage);
            daStream.writeUTF(barredWarningMessage);
            daStream.writeUTF(mdnNotFoundMessage);
            daStream.writeUTF(adSyncFailedMessage);
            daStream.writeUTF(adInventoryNotAvailableMessage);
            daStream.writeUTF(newAppVersionAvailableMessage);
            daStream.writeUTF(numberValidationMessage);
            daStream.writeUTF(videoPlayErrorMessage);
            daStream.writeUTF(outgoingCallsBlockedMessage);
            daStream.writeUTF(memoryFullMessage);
            daStream.writeUTF(freeCallNotAvailableInTimeSlotMessage);
            daStream.writeUTF(numberOfRetryForAdSync);
            daStream.writeUTF(partnerId);
            daStream.writeUTF(partnerKey);
            daStream.writeUTF(callerId);
            daStream.writeUTF(calleeId);
            daStream.writeUTF(refreshInterval);
            daStream.writeUTF(retryInterval);
            daStream.writeUTF(reportedConfigCallingDateTime);
            daStream.writeUTF(configCallingDateTime);
            daStream.writeUTF(codeStart);
            daStream.writeUTF(codeEnd);
            daStream.writeUTF(counterDetailFlag);
            // The six booleans are written together as one byte each, between counterDetailFlag
            // and termsText.
            daStream.writeBoolean(madcallEnabled);
            daStream.writeBoolean(introEnabled);
            daStream.writeBoolean(dndRegistered);
            daStream.writeBoolean(barredUser);
            daStream.writeBoolean(displayAlertOnImpressionFailed);
            daStream.writeBoolean(debugMode);
            daStream.writeUTF(termsText);
            daStream.writeUTF(termsVersion);
            daStream.writeUTF(acceptedTermsVersion);
            daStream.writeUTF(tickerName);
            daStream.writeUTF(limitText);
            // strings
            daStream.writeInt(whitelistedNumberCount);
            for (int u = 0; u < whitelistedNumberCount; u++) {
                daStream.writeUTF(whitelistedNumbers[u]);
            }

            daStream.writeInt(blacklistedNumberSeriesCount);
            for (int u = 0; u < blacklistedNumberSeriesCount; u++) {
                daStream.writeUTF(blacklistedNumberSeries[u]);
            }

            // If a registration row throws, the error is logged and writing goes on with the
            // status rows. Any strings already written for the failing row stay in the output.
            try {
                for (int u = 0; u < registrationCount; u++) {
                    daStream.writeUTF(AdConfig.str(registrationNames[u]));
                    daStream.writeUTF(AdConfig.str(registrationModes[u]));
                    daStream.writeUTF(AdConfig.str(registrationOptions[u]));
                    daStream.writeUTF(AdConfig.str(registrationTexts[u]));
                    daStream.writeUTF(AdConfig.str(registrationCompulsory[u]));
                    daStream.writeUTF(AdConfig.str(registrationFieldTypes[u]));
                    daStream.writeUTF(AdConfig.str(registrationMaxSizes[u]));
                    daStream.writeUTF(AdConfig.str(registrationParamNames[u]));
                }
            } catch (Exception exp) {
                System.out.println("Exception  compressToByte  REG_NAME");
            }

            // Status rows get their own guard in the same way, so a failure here still lets the
            // profile rows be written.
            try {
                for (int i = 0; i < statusCount; i++) {
                    daStream.writeUTF(AdConfig.str(statusHiddenFlags[i]));
                    daStream.writeUTF(AdConfig.str(statusLabels[i]));
                    daStream.writeUTF(AdConfig.str(statusCodes[i]));
                    daStream.writeUTF(AdConfig.str(statusMessages[i]));
                }
            } catch (Exception exp) {
                System.out.println("Exception  compressToByte  STATUS_NAME  "
                        + exp);
            }

            // The profile rows have no inner guard, so a failure here goes to the outer catch and
            // the method returns null.
            for (int i = 0; i < profileFieldCount; i++) {
                daStream.writeUTF(AdConfig.str(profileNames[i]));
                daStream.writeUTF(AdConfig.str(profileFieldTypes[i]));
                daStream.writeUTF(AdConfig.str(profileModes[i]));
                daStream.writeUTF(AdConfig.str(profileOptions[i]));
                daStream.writeUTF(AdConfig.str(profileTexts[i]));
                daStream.writeUTF(AdConfig.str(profileCompulsory[i]));
                daStream.writeUTF(AdConfig.str(profileMaxSizes[i]));
                daStream.writeUTF(AdConfig.str(profileParamNames[i]));
            }

            // data is assigned only here, so an exception that reaches the outer catch leaves it
            // null, and writeRecord then fails on bytes.length.
            data = baStream.toByteArray();
        } catch (Exception ex) {
            System.out.println("VersionCheckingParam compressToByte  " + ex);
        } finally {
            // Each close has its own try, so a failure closing the data stream does not skip
            // closing the byte stream.
            try {
                daStream.close();
            } catch (Exception e) {
            }
            try {
                baStream.close();
            } catch (Exception e) {
            }
        }
        return data;

    }

    /**
     * Fills one row across the eight registration arrays without changing registrationCount.
     * allocateRegistrations must run first with a count above index. An index out of range, or
     * arrays still null, throws at the first assignment, and the exception is swallowed, so
     * nothing is stored.
     */
    public final void setRegistrationEntry(int index, String name, String mode, String option, String text, String compulsory, String fieldType, String maxSize, String paramName) {

        try {
            registrationNames[index] = name;
            registrationModes[index] = mode;
            registrationOptions[index] = option;
            registrationTexts[index] = text;
            registrationCompulsory[index] = compulsory;
            registrationFieldTypes[index] = fieldType;
            registrationMaxSizes[index] = maxSize;
            registrationParamNames[index] = paramName;
        } catch (Exception exception) {
        }

    }

    /**
     * Replaces all eight arrays with empty ones, so rows set earlier are lost. registrationCount
     * is set before any array is made, so a negative count leaves the count negative and the old
     * arrays in place after NegativeArraySizeException is logged.
     */
    public final void allocateRegistrations(int count) {
        try {
            registrationCount = count;
            registrationNames = new String[count];
            registrationModes = new String[count];
            registrationOptions = new String[count];
            registrationTexts = new String[count];
            registrationCompulsory = new String[count];
            registrationFieldTypes = new String[count];
            registrationMaxSizes = new String[count];
            registrationParamNames = new String[count];
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("initRegistrationVariable   " + exception);
        }
    }

    /**
     * Adds the record when storeEmpty is set; otherwise it overwrites record ID 1. Null bytes
     * throw NullPointerException on bytes.length, which the second catch logs like any other write
     * failure.
     */
    private void writeRecord(RecordStore recordstore, byte bytes[], int recordId) {
        try {
            // The flag must describe the store passed in, which is why each caller sets it from
            // getNumRecords just before calling.
            if (storeEmpty) {
                recordstore.addRecord(bytes, 0, bytes.length);
            } else {
                recordstore.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (RecordStoreNotFoundException exception) {
            System.out.println("VersionCheckingParam Ex1 in insertData for id="
                    + 1);
        } catch (Exception exception) {
            System.out.println("VersionCheckingParam Ex2 in insertData for id="
                    + 1);
        }
    }

    /**
     * Opens the store, creating it if needed, and records whether it is empty. It then writes the
     * serialized fields as record 1 and closes the store.
     */
    public final void saveToStore() {
        try {
            RecordStore rec = RecordStore.openRecordStore(storeName, true);
            if (rec.getNumRecords() < 1) {
                storeEmpty = true;
            } else {
                storeEmpty = false;
            }

            // serialize runs inside this call, so if it fails the write is only logged by
            // writeRecord, and the store is still closed afterwards.
            writeRecord(rec, serialize(), 1);
            rec.closeRecordStore();

        } catch (Exception exp) {

            System.out.println("VersionCheckingParam Ex in saveDB");

        }
    }

    // load time
    public final void loadFromStore() {
        // Opening with the create flag means a missing store never throws here; it just shows zero
        // records.
        try {
            RecordStore rec = RecordStore.openRecordStore(storeName, true);
            int noOfRec = rec.getNumRecords();

            // On first launch the store is closed before the defaults are set, because saveToStore
            // opens its own handle. After saveToStore creates record 1, the next load takes the
            // read path below.
            if (noOfRec < 1) {
                rec.closeRecordStore();
                // defaults

                registrationCount = 0;
                statusCount = 0;
                profileFieldCount = 0;
                whitelistedNumberCount = 0;
                // Zero-length arrays rather than null, so later loops and length checks run
                // without a null check.
                whitelistedNumbers = new String[whitelistedNumberCount];
                blacklistedNumberSeriesCount = 0;
                blacklistedNumberSeries = new String[blacklistedNumberSeriesCount];
                latestVersion = "";
                updateUrl = "";
                lastMadcallUpdateTime = "";
                introVideoUrl = "";
                registeredIntroVideoUrl = "";
                syncedMadcallUpdateTime = "";
                mdn = "11111111111";
                msgForImpressionFailed = "";
                lastIntroVideoUpdateTime = "";
                channel = "";
                lastRegUpdateTime = "";
                regEditUrl = "";
                adMetaDataUrl = "";
                regStatus = "";
                madcallEnabled = false;
                introEnabled = true;
                dndRegistered = false;
                barredUser = false;
                displayAlertOnImpressionFailed = false;
                debugMode = false;
                introAlwaysSkipped = false;
                impressionInsertUrl = "";
                impressionBookedUrl = "";
                deactivationOfDndUrl = "";
                barredUrl = "";
                numberOfMisuseAllowed = 0;
                msgConnectionFailure = "";
                ifDndMessage = "";
                ifBarredMessage = "";
                barredWarningMessage = "";
                mdnNotFoundMessage = "";
                adSyncFailedMessage = "";
                adInventoryNotAvailableMessage = "";
                newAppVersionAvailableMessage = "";
                numberValidationMessage = "";
                videoPlayErrorMessage = "";
                outgoingCallsBlockedMessage = "";
                memoryFullMessage = "";
                freeCallNotAvailableInTimeSlotMessage = "";
                numberOfRetryForAdSync = "";
                partnerId = "";
                partnerKey = "";
                callerId = "";
                calleeId = "";
                refreshInterval = "30";
                retryInterval = "180";
                reportedConfigCallingDateTime = "";
                configCallingDateTime = "";
                codeStart = "";
                codeEnd = "";
                counterDetailFlag = "N";

                // These arrays are sized by counts that were set to zero above, so each table
                // starts with no rows.
                registrationNames = new String[registrationCount];
                registrationModes = new String[registrationCount];
                registrationOptions = new String[registrationCount];
                registrationTexts = new String[registrationCount];
                registrationCompulsory = new String[registrationCount];
                registrationFieldTypes = new String[registrationCount];
                registrationMaxSizes = new String[registrationCount];
                registrationParamNames = new String[registrationCount];

                profileNames = new String[profileFieldCount];
                profileFieldTypes = new String[profileFieldCount];
                profileModes = new String[profileFieldCount];
                profileOptions = new String[profileFieldCount];
                profileTexts = new String[profileFieldCount];
                profileCompulsory = new String[profileFieldCount];
                profileMaxSizes = new String[profileFieldCount];
                profileParamNames = new String[profileFieldCount];

                statusHiddenFlags = new String[statusCount];
                statusLabels = new String[statusCount];
                statusCodes = new String[statusCount];
                statusMessages = new String[statusCount];
                // Saves the defaults at once, so the store is no longer empty when the next load
                // runs.
                saveToStore();
                return;
            }

            // the whole data set is kept in the first record
            byte[] data = rec.getRecord(1);

            // Runs before the store is closed; if updateVars fails partway, it handles that
            // itself, and the close still runs.
            updateVars(data);
            rec.closeRecordStore();

        } catch (Exception exp) {
            System.out.println("VersionCheckingParam Ex in read param");
        }
    }

    // update the Variables
    private void updateVars(byte data[]) {
        DataInputStream dataStream = null;
        try {
            // A null data array makes the ByteArrayInputStream constructor throw, leaving
            // dataStream null for the finally block.
            dataStream = new DataInputStream(new ByteArrayInputStream(data));
            // The reads follow the exact order in serialize; each readUTF uses the 2-byte length
            // that writeUTF put before the string.
            registrationCount = dataStream.readInt();
            statusCount = dataStream.readInt();
            profileFieldCount = dataStream.readInt();
            introAlwaysSkipped = dataStream.readBoolean();
            latestVersion = dataStream.readUTF();
            updateUrl = dataStream.readUTF();
            lastMadcallUpdateTime = dataStream.readUTF();
            introVideoUrl = dataStream.readUTF();
            registeredIntroVideoUrl = dataStream.readUTF();
            syncedMadcallUpdateTime = dataStream.readUTF();
            mdn = dataStream.readUTF();
            msgForImpressionFailed = dataStream.readUTF();
            lastIntroVideoUpdateTime = dataStream.readUTF();
            channel = dataStream.readUTF();
            lastRegUpdateTime = dataStream.readUTF();
            regEditUrl = dataStream.readUTF();
            adMetaDataUrl = dataStream.readUTF();
            regStatus = dataStream.readUTF();
            impressionInsertUrl = dataStream.readUTF();
            impressionBookedUrl = dataStream.readUTF();
            deactivationOfDndUrl = dataStream.readUTF();
            barredUrl = dataStream.readUTF();
            numberOfMisuseAllowed = dataStream.readInt();
            msgConnectionFailure = dataStream.readUTF();
            ifDndMessage = dataStream.readUTF();
            ifBarredMessage = dataStream.readUTF();
            barredWarningMessage = dataStream.readUTF();
            mdnNotFoundMessage = dataStream.readUTF();
            adSyncFailedMessage = dataStream.readUTF();
            adInventoryNotAvailableMessage = dataStream.readUTF();
            newAppVersionAvailableMessage = dataStream.readUTF();
            numberValidationMessage = dataStream.readUTF();
            videoPlayErrorMessage = dataStream.readUTF();
            outgoingCallsBlockedMessage = dataStream.readUTF();
            memoryFullMessage = dataStream.readUTF();
            freeCallNotAvailableInTimeSlotMessage = dataStream.readUTF();
            numberOfRetryForAdSync = dataStream.readUTF();
            partnerId = dataStream.readUTF();
            partnerKey = dataStream.readUTF();
            callerId = dataStream.readUTF();
            calleeId = dataStream.readUTF();
            refreshInterval = dataStream.readUTF();
            retryInterval = dataStream.readUTF();
            reportedConfigCallingDateTime = dataStream.readUTF();
            configCallingDateTime = dataStream.readUTF();
            codeStart = dataStream.readUTF();
            codeEnd = dataStream.readUTF();
            counterDetailFlag = dataStream.readUTF();
            madcallEnabled = dataStream.readBoolean();
            introEnabled = dataStream.readBoolean();
            dndRegistered = dataStream.readBoolean();
            barredUser = dataStream.readBoolean();
            displayAlertOnImpressionFailed = dataStream.readBoolean();
            debugMode = dataStream.readBoolean();
            termsText = dataStream.readUTF();
            termsVersion = dataStream.readUTF();
            acceptedTermsVersion = dataStream.readUTF();
            tickerName = dataStream.readUTF();
            limitText = dataStream.readUTF();
            whitelistedNumberCount = dataStream.readInt();

            // The list arrays take their size from the stored count; a negative count throws
            // NegativeArraySizeException, which the outer catch handles.
            whitelistedNumbers = new String[whitelistedNumberCount];
            for (int u = 0; u < whitelistedNumberCount; u++) {
                whitelistedNumbers[u] = dataStream.readUTF();
            }

            blacklistedNumberSeriesCount = dataStream.readInt();
            blacklistedNumberSeries = new String[blacklistedNumberSeriesCount];
            for (int u = 0; u < blacklistedNumberSeriesCount; u++) {
                blacklistedNumberSeries[u] = dataStream.readUTF();
            }

            // A short or broken record stops filling this table. Rows not yet read stay null while
            // registrationCount keeps the stored value, and the status section then reads on from
            // the same stream position.
            try {
                registrationNames = new String[registrationCount];
                registrationModes = new String[registrationCount];
                registrationOptions = new String[registrationCount];
                registrationTexts = new String[registrationCount];
                registrationCompulsory = new String[registrationCount];
                registrationFieldTypes = new String[registrationCount];
                registrationMaxSizes = new String[registrationCount];
                registrationParamNames = new String[registrationCount];
                for (int u = 0; u < registrationCount; u++) {
                    registrationNames[u] = dataStream.readUTF();
                    registrationModes[u] = dataStream.readUTF();
                    registrationOptions[u] = dataStream.readUTF();
                    registrationTexts[u] = dataStream.readUTF();
                    registrationCompulsory[u] = dataStream.readUTF();
                    registrationFieldTypes[u] = dataStream.readUTF();
                    registrationMaxSizes[u] = dataStream.readUTF();
                    registrationParamNames[u] = dataStream.readUTF();
                }
            } catch (Exception exp) {
            }

            try {
                // As with the registration table, the arrays are allocated before any row is read,
                // so a failure leaves null entries, not the old arrays.
                statusHiddenFlags = new String[statusCount];
                statusLabels = new String[statusCount];
                statusCodes = new String[statusCount];
                statusMessages = new String[statusCount];
                for (int i = 0; i < statusCount; i++) {
                    statusHiddenFlags[i] = dataStream.readUTF();
                    statusLabels[i] = dataStream.readUTF();
                    statusCodes[i] = dataStream.readUTF();
                    statusMessages[i] = dataStream.readUTF();
                }
            } catch (Exception exp) {
            }

            try {
                // Profile rows are last in the record, so an end-of-stream failure here affects
                // only the profile table.
                profileNames = new String[profileFieldCount];
                profileFieldTypes = new String[profileFieldCount];
                profileModes = new String[profileFieldCount];
                profileOptions = new String[profileFieldCount];
                profileTexts = new String[profileFieldCount];
                profileCompulsory = new String[profileFieldCount];
                profileMaxSizes = new String[profileFieldCount];
                profileParamNames = new String[profileFieldCount];
                for (int i = 0; i < profileFieldCount; i++) {
                    profileNames[i] = dataStream.readUTF();
                    profileFieldTypes[i] = dataStream.readUTF();
                    profileModes[i] = dataStream.readUTF();
                    profileOptions[i] = dataStream.readUTF();
                    profileTexts[i] = dataStream.readUTF();
                    profileCompulsory[i] = dataStream.readUTF();
                    profileMaxSizes[i] = dataStream.readUTF();
                    profileParamNames[i] = dataStream.readUTF();
                }
            } catch (Exception exp) {
            }

        } catch (Exception e) {
            // Fields read before the failure keep their new values and later fields keep their old
            // ones, so a failed load can leave a mix of saved and earlier values.
            System.out.println("VersionCheckingParam expandToVars 111 " + e);
            e.printStackTrace();
        } finally {
            try {
                // Closing a null dataStream throws NullPointerException, which this catch
                // swallows.
                dataStream.close();
            } catch (Exception e) {
            }
        }
    }

    /***************
     * other parameters
     */
    /**
     * func for saving other params; always writes to the store with section number 1000
     */
    public final void saveParamsToStore(int sectionNo, byte[] data) {
        // sectionNo is not read: the store name is always paramStorePrefix plus 1000, giving
        // "Intro_Video1000", and the data always goes to record 1, so each call replaces what the
        // previous call saved.
        try {
            RecordStore rec = RecordStore.openRecordStore(paramStorePrefix + 1000,
                    true);
            // Sets the same storeEmpty flag as saveToStore, but from this store's record count, so
            // writeRecord chooses add or replace for the store it is given.
            if (rec.getNumRecords() < 1) {
                storeEmpty = true;
            } else {
                storeEmpty = false;
            }
            // The bytes are stored as passed; null throws inside writeRecord, where it is logged,
            // and the store is still closed afterwards.
            writeRecord(rec, data, 1);
            rec.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("saveParamsToDB1 " + 1000);
            ex.printStackTrace();
        }
    }


}
