/*
 * Keeps the locally stored ads as parallel arrays (one index per ad row), plus two daily call
 * counters, and persists them as a single serialized record in RMS. read() fills the arrays from
 * record 1, and write() rebuilds that record from them; the constructor reads at once, while
 * load() also refreshes the static adCount. New ads are loaded by calling startGroup(n) and then
 * addAd for indexes 0..n-1, followed by save(). Each ad's media lives in its own store,
 * "tv_"+adId, which removeAd deletes and readAdMedia returns.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The local ad store: one row per stored ad (id, dates, time slots, priority,
 * calls left, provider name, description, post-call action) and the daily call
 * counters. Kept in RecordStore "adinfo1", record 1; each ad's media is kept in
 * RecordStore "tv_"+adId (written by SettingsStore.saveAdMedia).
 */
final class AdConfig {

    // number of ads; load() sets it to the number of stored rows
    static int adCount = 0;

    /**
     * Daily call counters, set together by setValues and stored as the first two strings of the
     * record; they are kept as text, so "0" means none.
     */
    String remainingCalls = "0";
    String totalCalls = "0";

    /**
     * Parallel arrays in which row i of each describes one ad, so all twelve must keep the same
     * length, which startGroup and read ensure; a null adIds entry marks a removed row that write
     * skips.
     */
    String[] adIds = new String[0];
    String[] videoModifiedTimes = new String[0];
    String[] providerNames = new String[0];
    String[] descriptions = new String[0];
    String[] startDates = new String[0];
    String[] endDates = new String[0];
    String[] startTimes = new String[0];
    String[] endTimes = new String[0];
    String[] priorities = new String[0];
    String[] allowedCounts = new String[0];
    /**
     * Defaults to false for any row addAd has not filled.
     */
    boolean[] openUrlAfterCall = new boolean[0];
    String[] afterCallUrls = new String[0];

    private mAdCall midlet;
    private String storeName = "adinfo1";

    AdConfig(mAdCall midlet) {
        // The store is read immediately, so a new instance reflects the saved ads; adCount is
        // updated only by load.
        this.midlet = midlet;
        read();
    }

    /**
     * Only changes memory; the counters reach the store at the next write (save or removeAd).
     */
    final void setValues(String remainingCalls, String totalCalls) {
        this.remainingCalls = remainingCalls;
        this.totalCalls = totalCalls;
    }

    final void load() {
        read();
        // Counts rows as read back, so rows removed (nulled) and then written are no longer
        // included.
        adCount = adIds.length;
    }

    final void save() {
        write();
    }

    // a new set of rowCount rows, filled by addAd(0..rowCount-1, ...)
    final void startGroup(int rowCount) {
        // Replaces every array, dropping any rows held before; nothing is stored until save.
        adIds = new String[rowCount];
        videoModifiedTimes = new String[rowCount];
        providerNames = new String[rowCount];
        descriptions = new String[rowCount];
        startDates = new String[rowCount];
        endDates = new String[rowCount];
        startTimes = new String[rowCount];
        endTimes = new String[rowCount];
        priorities = new String[rowCount];
        allowedCounts = new String[rowCount];
        openUrlAfterCall = new boolean[rowCount];
        afterCallUrls = new String[rowCount];
    }

    final void addAd(int index, String adId, String adName, String adType, String placingType,
            String fileUrl, String providerName, String startDate, String endDate, String freeCallsPerDay,
            String startTime, String endTime, String impressionsBought, String impressionsRemaining,
            boolean postCall, String postAdUrl, String secondsAfterRequest, String msg1, String msg2,
            String msg3, String adDesc, String priority, String videoModifiedTime, String fileNotify,
            String fileExt) {
        // index must be below the rowCount of the last startGroup (or the rows read), otherwise an
        // ArrayIndexOutOfBoundsException is thrown.
        adIds[index] = adId;
        videoModifiedTimes[index] = videoModifiedTime;
        providerNames[index] = providerName;
        descriptions[index] = adDesc;
        startDates[index] = startDate;
        endDates[index] = endDate;
        startTimes[index] = startTime;
        endTimes[index] = endTime;
        priorities[index] = priority;
        allowedCounts[index] = freeCallsPerDay;
        openUrlAfterCall[index] = postCall;
        afterCallUrls[index] = postAdUrl;
    }

    // drops the stored ad and its media; the row keeps its place (id null) until the next write
    final void removeAd(int adId) {
        try {
            // A missing media store throws here; that is ignored so the row is still cleared.
            RecordStore.deleteRecordStore("tv_" + adId);
        } catch (Exception e) {
        }
        for (int i = 0; i < adIds.length; i++) {
            // Ids are compared as text, e.g. adId 101 matches "101"; every matching row is cleared
            // and the arrays keep their length.
            if (adIds[i] != null && adIds[i].equals("" + adId)) {
                adIds[i] = null;
            }
        }
        write();
    }

    // stores the ad's media; a stored ad is what processAds registers
    final void saveAdContent(int adId, byte[] data) {
        midlet.settings.saveAdMedia(adId, data);
        try {
            // false means the store is not created if saveAdMedia did not make it; the exception
            // is then swallowed and adUnchanged keeps its value.
            RecordStore rs = RecordStore.openRecordStore("tv_" + adId, false);
            int size = rs.getRecordSize(1);
            rs.closeRecordStore();
            // Equal sizes of record 1 and the new data set the worker's adUnchanged flag; a
            // different size leaves the flag as it was.
            if (size == data.length) {
                midlet.requestWorker.adUnchanged = true;
            }
        } catch (Exception e) {
        }
    }

    final byte[] readAdMedia(int adId) {
        try {
            // Returns record 1 of the ad's store, or null when the store or record is absent or
            // cannot be read.
            RecordStore rs = RecordStore.openRecordStore("tv_" + adId, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    // readAdMedia closes each store itself
    final void closeRecords() {
    }

    // null as "", for writeUTF; the stores write their entries through it
    static String str(String value) {
        // DataOutputStream.writeUTF throws a NullPointerException on null, so each optional field
        // goes through here.
        return value == null ? "" : value;
    }

    private void write() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Layout, read back in the same order by read(): two counter strings, an int row
            // count, then for each row eleven strings and one boolean.
            dos.writeUTF(str(remainingCalls));
            dos.writeUTF(str(totalCalls));
            // A first pass counts live rows so the count can precede them; e.g. ids {"101", null,
            // "103"} write 2 and then rows 101 and 103.
            int rows = 0;
            for (int i = 0; i < adIds.length; i++) {
                if (adIds[i] != null) {
                    rows++;
                }
            }
            dos.writeInt(rows);
            for (int i = 0; i < adIds.length; i++) {
                if (adIds[i] != null) {
                    // No str() is needed here, since the enclosing check already excludes null
                    // ids.
                    dos.writeUTF(adIds[i]);
                    dos.writeUTF(str(videoModifiedTimes[i]));
                    dos.writeUTF(str(providerNames[i]));
                    dos.writeUTF(str(descriptions[i]));
                    dos.writeUTF(str(startDates[i]));
                    dos.writeUTF(str(endDates[i]));
                    dos.writeUTF(str(startTimes[i]));
                    dos.writeUTF(str(endTimes[i]));
                    dos.writeUTF(str(priorities[i]));
                    dos.writeUTF(str(allowedCounts[i]));
                    dos.writeBoolean(openUrlAfterCall[i]);
                    dos.writeUTF(str(afterCallUrls[i]));
                }
            }
            byte[] data = baos.toByteArray();
            dos.close();
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            // An empty store gets its first record through addRecord, which RMS numbers 1; after
            // that, record 1 is overwritten.
            if (rs.getNumRecords() < 1) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // Failures are only printed; callers are not told.
            System.out.println("AdConfig write " + e);
        }
    }

    private void read() {
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            // With no record yet, the fields keep their current values, which are the empty
            // defaults on a first run.
            if (rs.getNumRecords() < 1) {
                rs.closeRecordStore();
                return;
            }
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            remainingCalls = dis.readUTF();
            totalCalls = dis.readUTF();
            // startGroup resizes every array to the stored row count before filling; a truncated
            // record stops with an exception, leaving the later rows null.
            int rows = dis.readInt();
            startGroup(rows);
            for (int i = 0; i < rows; i++) {
                adIds[i] = dis.readUTF();
                videoModifiedTimes[i] = dis.readUTF();
                providerNames[i] = dis.readUTF();
                descriptions[i] = dis.readUTF();
                startDates[i] = dis.readUTF();
                endDates[i] = dis.readUTF();
                startTimes[i] = dis.readUTF();
                endTimes[i] = dis.readUTF();
                priorities[i] = dis.readUTF();
                allowedCounts[i] = dis.readUTF();
                openUrlAfterCall[i] = dis.readBoolean();
                afterCallUrls[i] = dis.readUTF();
            }
            dis.close();
        } catch (Exception e) {
            System.out.println("AdConfig read " + e);
        }
    }
}
