import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class VersionParamStore {

    private mAdCall adCall;
    private String storeName = "versions24";
    private boolean firstRun;
    // entry key
    public String[] optionKeys;
    // entry value
    public String[] optionValues;
    // for additional parameters
    private String paramStorePrefix = "Intro_Video";

    public int optionValueCount = 0;
    public int optionKeyCount = 0;

    // config
    public String appVersion = "";
    public String updateUrl = "";
    public String serverUrl = "";
    public String lastVersion = "";
    public String localeCode = "";
    public String countryCode = "";
    boolean forceUpdate = false;
    boolean enabled = true;
    boolean debugMode = false;
    boolean adsEnabled = false;
    public String deviceFlags = "11111";
    public boolean registered = false;
    public String imei = "";
    public String carrier = "";
    public String channel = "";
    public String region = "";
    public String deviceModel = "";
    String osVersion = "";
    String sdkVersion = "";
    public String buildId = "";
    public String buildDate = "";
    String buildType = "";
    String buildTag = "";
    int retryCount = 0;
    boolean isPremium = false;
    boolean isLocked = false;
    String authToken = "";
    String sessionKey = "";
    String userKey = "";
    String deviceKey = "";
    String appKey = "";
    String secretKey = "";
    String pushToken = "";
    String loginToken = "";
    String userName = "";
    String userPassword = "";
    String userEmail = "";
    String userPhone = "";
    String userAddress = "";
    String userCity = "";
    public String partnerId = "";
    public String partnerKey = "";
    String callerId = "";
    String calleeId = "";
    public String refreshInterval = "30";
    public String retryInterval = "180";
    String syncStamp = "";
    String configStamp = "";
    String codeStart = "000000";
    String codeEnd = "000000";
    String activeFlag = "N";
    String termsText = "";
    String termsVersion = "";
    String acceptedTermsVersion = "";
    String tickerName = "";
    String limitText = "";

    // regs
    public String[] registrationNames;
    public String[] registrationValues;
    public String[] registrationTypes;
    public String[] registrationStates;
    public String[] registrationIds;
    public String[] registrationTargets;
    public String[] registrationFlags;
    public String[] registrationExtras;
    public int registrationCount = 0;

    // status
    public String[] statusNames;
    public String[] statusValues;
    public String[] statusCodes;
    public String[] statusMessages;
    public int statusCount = 0;

    // extras
    public String[] extraNames;
    public String[] extraValues;
    public String[] extraTypes;
    public String[] extraStates;
    public String[] extraIds;
    public String[] extraTargets;
    public String[] extraFlags;
    public String[] extraDetails;
    public int extraCount = 0;

    public VersionParamStore(mAdCall adcall1) {

        adCall = adcall1;
    }


    /**
     * convert and write data to byte[]
     */
    private byte[] serialize() {

        ByteArrayOutputStream baStream = null;
        DataOutputStream daStream = null;
        byte[] data = null;

        try {
            // converting  the data from object to bytes
            baStream = new ByteArrayOutputStream();
            daStream = new DataOutputStream(baStream);
            daStream.writeInt(registrationCount);
            daStream.writeInt(statusCount);
            daStream.writeInt(extraCount);
            // boolean
            daStream.writeBoolean(adsEnabled);
            daStream.writeUTF(appVersion);
            daStream.writeUTF(updateUrl);
            daStream.writeUTF(serverUrl);
            daStream.writeUTF(localeCode);
            daStream.writeUTF(countryCode);
            daStream.writeUTF(lastVersion);
            daStream.writeUTF(deviceFlags);
            daStream.writeUTF(imei);
            daStream.writeUTF(carrier);
            daStream.writeUTF(channel);
            daStream.writeUTF(region);
            daStream.writeUTF(deviceModel);
            daStream.writeUTF(osVersion);
            daStream.writeUTF(sdkVersion);
            daStream.writeUTF(buildId);
            daStream.writeUTF(buildDate);
            daStream.writeUTF(buildType);
            daStream.writeUTF(buildTag);
            daStream.writeInt(retryCount);
            daStream.writeUTF(authToken);
            daStream.writeUTF(sessionKey);
            daStream.writeUTF(userKey);
            daStream.writeUTF(deviceKey);
            daStream.writeUTF(appKey);
            daStream.writeUTF(secretKey);
            daStream.writeUTF(pushToken);
            daStream.writeUTF(loginToken);
            daStream.writeUTF(userName);
            daStream.writeUTF(userPassword);
            daStream.writeUTF(userEmail);
            daStream.writeUTF(userPhone);
            daStream.writeUTF(userAddress);
            daStream.writeUTF(userCity);
            daStream.writeUTF(partnerId);
            daStream.writeUTF(partnerKey);
            daStream.writeUTF(callerId);
            daStream.writeUTF(calleeId);
            daStream.writeUTF(refreshInterval);
            daStream.writeUTF(retryInterval);
            daStream.writeUTF(syncStamp);
            daStream.writeUTF(configStamp);
            daStream.writeUTF(codeStart);
            daStream.writeUTF(codeEnd);
            daStream.writeUTF(activeFlag);
            daStream.writeBoolean(forceUpdate);
            daStream.writeBoolean(enabled);
            daStream.writeBoolean(isPremium);
            daStream.writeBoolean(isLocked);
            daStream.writeBoolean(registered);
            daStream.writeBoolean(debugMode);
            daStream.writeUTF(termsText);
            daStream.writeUTF(termsVersion);
            daStream.writeUTF(acceptedTermsVersion);
            daStream.writeUTF(tickerName);
            daStream.writeUTF(limitText);
            // strings
            daStream.writeInt(optionKeyCount);
            for (int u = 0; u < optionKeyCount; u++) {
                daStream.writeUTF(optionKeys[u]);
            }

            daStream.writeInt(optionValueCount);
            for (int u = 0; u < optionValueCount; u++) {
                daStream.writeUTF(optionValues[u]);
            }

            try {
                for (int u = 0; u < registrationCount; u++) {
                    daStream.writeUTF(AdConfig.str(registrationNames[u]));
                    daStream.writeUTF(AdConfig.str(registrationValues[u]));
                    daStream.writeUTF(AdConfig.str(registrationTypes[u]));
                    daStream.writeUTF(AdConfig.str(registrationStates[u]));
                    daStream.writeUTF(AdConfig.str(registrationIds[u]));
                    daStream.writeUTF(AdConfig.str(registrationTargets[u]));
                    daStream.writeUTF(AdConfig.str(registrationFlags[u]));
                    daStream.writeUTF(AdConfig.str(registrationExtras[u]));
                }
            } catch (Exception exp) {
                System.out.println("Exception  compressToByte  REG_NAME");
            }

            try {
                for (int i = 0; i < statusCount; i++) {
                    daStream.writeUTF(AdConfig.str(statusNames[i]));
                    daStream.writeUTF(AdConfig.str(statusValues[i]));
                    daStream.writeUTF(AdConfig.str(statusCodes[i]));
                    daStream.writeUTF(AdConfig.str(statusMessages[i]));
                }
            } catch (Exception exp) {
                System.out.println("Exception  compressToByte  STATUS_NAME  "
                        + exp);
            }

            for (int i = 0; i < extraCount; i++) {
                daStream.writeUTF(AdConfig.str(extraNames[i]));
                daStream.writeUTF(AdConfig.str(extraValues[i]));
                daStream.writeUTF(AdConfig.str(extraTypes[i]));
                daStream.writeUTF(AdConfig.str(extraStates[i]));
                daStream.writeUTF(AdConfig.str(extraIds[i]));
                daStream.writeUTF(AdConfig.str(extraTargets[i]));
                daStream.writeUTF(AdConfig.str(extraFlags[i]));
                daStream.writeUTF(AdConfig.str(extraDetails[i]));
            }

            data = baStream.toByteArray();
        } catch (Exception ex) {
            System.out.println("VersionCheckingParam compressToByte  " + ex);
        } finally {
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

    public final void setRegistrationEntry(int index, String name, String value, String type, String state, String id, String target, String flag, String extra) {

        try {
            registrationNames[index] = name;
            registrationValues[index] = value;
            registrationTypes[index] = type;
            registrationStates[index] = state;
            registrationIds[index] = id;
            registrationTargets[index] = target;
            registrationFlags[index] = flag;
            registrationExtras[index] = extra;
        } catch (Exception exception) {
        }

    }

    public final void allocateRegistrations(int count) {
        try {
            registrationCount = count;
            registrationNames = new String[count];
            registrationValues = new String[count];
            registrationTypes = new String[count];
            registrationStates = new String[count];
            registrationIds = new String[count];
            registrationTargets = new String[count];
            registrationFlags = new String[count];
            registrationExtras = new String[count];
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("initRegistrationVariable   " + exception);
        }
    }

    private void writeRecord(RecordStore recordstore, byte bytes[], int recordId) {
        try {
            if (firstRun) {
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

    public final void saveToStore() {
        RecordStore rec = null;
        try {
            rec = RecordStore.openRecordStore(storeName, true);
            if (rec.getNumRecords() < 1) {
                firstRun = true;
            } else {
                firstRun = false;
            }

            byte[] dataBytes = this.serialize();
            writeRecord(rec, dataBytes, 1);
            rec.closeRecordStore();

        } catch (Exception exp) {

            System.out.println("VersionCheckingParam Ex in saveDB");

        }
    }

    // load time
    public final void loadFromStore() {
        RecordStore rec = null;
        byte[] data;
        try {
            rec = RecordStore.openRecordStore(storeName, true);
            int noOfRec = rec.getNumRecords();

            if (noOfRec < 1) {
                rec.closeRecordStore();
                // defaults

                registrationCount = 0;
                statusCount = 0;
                extraCount = 0;
                optionKeyCount = 0;
                optionKeys = new String[optionKeyCount];
                optionValueCount = 0;
                optionValues = new String[optionValueCount];
                appVersion = "";
                updateUrl = "";
                serverUrl = "";
                localeCode = "";
                countryCode = "";
                lastVersion = "";
                deviceFlags = "11111111111";
                imei = "";
                carrier = "";
                channel = "";
                region = "";
                deviceModel = "";
                osVersion = "";
                sdkVersion = "";
                forceUpdate = false;
                enabled = true;
                isPremium = false;
                isLocked = false;
                registered = false;
                debugMode = false;
                adsEnabled = false;
                buildId = "";
                buildDate = "";
                buildType = "";
                buildTag = "";
                retryCount = 0;
                authToken = "";
                sessionKey = "";
                userKey = "";
                deviceKey = "";
                appKey = "";
                secretKey = "";
                pushToken = "";
                loginToken = "";
                userName = "";
                userPassword = "";
                userEmail = "";
                userPhone = "";
                userAddress = "";
                userCity = "";
                partnerId = "";
                partnerKey = "";
                callerId = "";
                calleeId = "";
                refreshInterval = "30";
                retryInterval = "180";
                syncStamp = "";
                configStamp = "";
                codeStart = "";
                codeEnd = "";
                activeFlag = "N";

                registrationNames = new String[registrationCount];
                registrationValues = new String[registrationCount];
                registrationTypes = new String[registrationCount];
                registrationStates = new String[registrationCount];
                registrationIds = new String[registrationCount];
                registrationTargets = new String[registrationCount];
                registrationFlags = new String[registrationCount];
                registrationExtras = new String[registrationCount];

                extraNames = new String[extraCount];
                extraValues = new String[extraCount];
                extraTypes = new String[extraCount];
                extraStates = new String[extraCount];
                extraIds = new String[extraCount];
                extraTargets = new String[extraCount];
                extraFlags = new String[extraCount];
                extraDetails = new String[extraCount];

                statusNames = new String[statusCount];
                statusValues = new String[statusCount];
                statusCodes = new String[statusCount];
                statusMessages = new String[statusCount];
                saveToStore();
                return;
            }

            // the whole data set is kept in the first record
            rec.getRecord(1);
            data = rec.getRecord(1);

            updateVars(data);
            rec.closeRecordStore();

        } catch (Exception exp) {
            System.out.println("VersionCheckingParam Ex in read param");
        }
    }

    // update the Variables
    private void updateVars(byte data[]) {
        ByteArrayInputStream baStream = null;
        DataInputStream dataStream = null;
        try {
            baStream = new ByteArrayInputStream(data);
            dataStream = new DataInputStream(baStream);
            registrationCount = dataStream.readInt();
            statusCount = dataStream.readInt();
            extraCount = dataStream.readInt();
            adsEnabled = dataStream.readBoolean();
            appVersion = dataStream.readUTF();
            updateUrl = dataStream.readUTF();
            serverUrl = dataStream.readUTF();
            localeCode = dataStream.readUTF();
            countryCode = dataStream.readUTF();
            lastVersion = dataStream.readUTF();
            deviceFlags = dataStream.readUTF();
            imei = dataStream.readUTF();
            carrier = dataStream.readUTF();
            channel = dataStream.readUTF();
            region = dataStream.readUTF();
            deviceModel = dataStream.readUTF();
            osVersion = dataStream.readUTF();
            sdkVersion = dataStream.readUTF();
            buildId = dataStream.readUTF();
            buildDate = dataStream.readUTF();
            buildType = dataStream.readUTF();
            buildTag = dataStream.readUTF();
            retryCount = dataStream.readInt();
            authToken = dataStream.readUTF();
            sessionKey = dataStream.readUTF();
            userKey = dataStream.readUTF();
            deviceKey = dataStream.readUTF();
            appKey = dataStream.readUTF();
            secretKey = dataStream.readUTF();
            pushToken = dataStream.readUTF();
            loginToken = dataStream.readUTF();
            userName = dataStream.readUTF();
            userPassword = dataStream.readUTF();
            userEmail = dataStream.readUTF();
            userPhone = dataStream.readUTF();
            userAddress = dataStream.readUTF();
            userCity = dataStream.readUTF();
            partnerId = dataStream.readUTF();
            partnerKey = dataStream.readUTF();
            callerId = dataStream.readUTF();
            calleeId = dataStream.readUTF();
            refreshInterval = dataStream.readUTF();
            retryInterval = dataStream.readUTF();
            syncStamp = dataStream.readUTF();
            configStamp = dataStream.readUTF();
            codeStart = dataStream.readUTF();
            codeEnd = dataStream.readUTF();
            activeFlag = dataStream.readUTF();
            forceUpdate = dataStream.readBoolean();
            enabled = dataStream.readBoolean();
            isPremium = dataStream.readBoolean();
            isLocked = dataStream.readBoolean();
            registered = dataStream.readBoolean();
            debugMode = dataStream.readBoolean();
            termsText = dataStream.readUTF();
            termsVersion = dataStream.readUTF();
            acceptedTermsVersion = dataStream.readUTF();
            tickerName = dataStream.readUTF();
            limitText = dataStream.readUTF();
            optionKeyCount = dataStream.readInt();

            optionKeys = new String[optionKeyCount];
            for (int u = 0; u < optionKeyCount; u++) {
                optionKeys[u] = dataStream.readUTF();
            }

            optionValueCount = dataStream.readInt();
            optionValues = new String[optionValueCount];
            for (int u = 0; u < optionValueCount; u++) {
                optionValues[u] = dataStream.readUTF();
            }

            try {
                registrationNames = new String[registrationCount];
                registrationValues = new String[registrationCount];
                registrationTypes = new String[registrationCount];
                registrationStates = new String[registrationCount];
                registrationIds = new String[registrationCount];
                registrationTargets = new String[registrationCount];
                registrationFlags = new String[registrationCount];
                registrationExtras = new String[registrationCount];
                for (int u = 0; u < registrationCount; u++) {
                    registrationNames[u] = dataStream.readUTF();
                    registrationValues[u] = dataStream.readUTF();
                    registrationTypes[u] = dataStream.readUTF();
                    registrationStates[u] = dataStream.readUTF();
                    registrationIds[u] = dataStream.readUTF();
                    registrationTargets[u] = dataStream.readUTF();
                    registrationFlags[u] = dataStream.readUTF();
                    registrationExtras[u] = dataStream.readUTF();
                }
            } catch (Exception exp) {
            }

            try {
                statusNames = new String[statusCount];
                statusValues = new String[statusCount];
                statusCodes = new String[statusCount];
                statusMessages = new String[statusCount];
                for (int i = 0; i < statusCount; i++) {
                    statusNames[i] = dataStream.readUTF();
                    statusValues[i] = dataStream.readUTF();
                    statusCodes[i] = dataStream.readUTF();
                    statusMessages[i] = dataStream.readUTF();
                }
            } catch (Exception exp) {
            }

            try {
                extraNames = new String[extraCount];
                extraValues = new String[extraCount];
                extraTypes = new String[extraCount];
                extraStates = new String[extraCount];
                extraIds = new String[extraCount];
                extraTargets = new String[extraCount];
                extraFlags = new String[extraCount];
                extraDetails = new String[extraCount];
                for (int i = 0; i < extraCount; i++) {
                    extraNames[i] = dataStream.readUTF();
                    extraValues[i] = dataStream.readUTF();
                    extraTypes[i] = dataStream.readUTF();
                    extraStates[i] = dataStream.readUTF();
                    extraIds[i] = dataStream.readUTF();
                    extraTargets[i] = dataStream.readUTF();
                    extraFlags[i] = dataStream.readUTF();
                    extraDetails[i] = dataStream.readUTF();
                }
            } catch (Exception exp) {
            }

        } catch (Exception e) {
            System.out.println("VersionCheckingParam expandToVars 111 " + e);
            e.printStackTrace();
        } finally {
            try {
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
        RecordStore rec = null;
        try {
            rec = RecordStore.openRecordStore(paramStorePrefix + 1000,
                    true);
            if (rec.getNumRecords() < 1) {
                firstRun = true;
            } else {
                firstRun = false;
            }
            writeRecord(rec, data, 1);
            rec.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("saveParamsToDB1 " + 1000);
            ex.printStackTrace();
        }
    }


}
