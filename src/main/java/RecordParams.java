/*
 * Persists a small key/value table and a date string as the first record of an RMS record store,
 * and tells whether that date is today. serialize and deserialize share one layout: an int count,
 * then count keys, then count values, then the date, each string written by writeUTF. count is set
 * only by deserialize, so save writes as many pairs as were last loaded, or zero on a new object.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class RecordParams
{
    String storeName = "appdata2";
    private int count;
    String [] keys;
    String [] values;
    String date;

    private boolean newRecord;

    /**
     * Returns null if any write fails, for example when date is null or keys or values hold fewer
     * than count entries.
     */
    private byte [] serialize() {
        byte [] outbytes = null;
        ByteArrayOutputStream bas = null;
        DataOutputStream dos = null;

        try {
            bas = new ByteArrayOutputStream( );
            dos = new DataOutputStream( bas );

            dos.writeInt(count);
            for (int i=0;i<count;i++) {
                dos.writeUTF(keys[i]);
            }
            for (int i=0;i<count;i++) {
                dos.writeUTF(values[i]);
            }

            dos.writeUTF(date);

            outbytes = bas.toByteArray( );
        } catch ( Exception ex ) {;
        } finally {
            try { dos.close(); } catch (Exception e) {};
            try { bas.close(); } catch (Exception e) {};
        }
        return outbytes;
    }

    /**
     * Reads in exactly the order serialize writes. A failure partway leaves the fields partly
     * replaced.
     */
    final void deserialize( byte [] inbytes ) {

        DataInputStream dis = null;
        try {
            dis = new DataInputStream( new
                                       ByteArrayInputStream( inbytes ) );

            count = dis.readInt();
            keys = new String [count];
            values = new String [count];

            for (int i=0;i<count;i++) {
                keys[i] = dis.readUTF();
            }

            for (int i=0;i<count;i++) {
                values[i] = dis.readUTF();
            }

            date = dis.readUTF();
        } catch( Exception e ) {;
        } finally {try {dis.close();} catch (Exception e) {}}
    }

    /**
     * Day and month are zero-padded: day 5 of month 3 gives "0503" followed by the four-digit
     * year. "000000" is returned only if reading the calendar throws.
     */
    public static String todayDate() {
        String today = "000000";
        try{
            Calendar cal = Calendar.getInstance();
            String day = String.valueOf(cal.get( Calendar.DAY_OF_MONTH));
            String month = String.valueOf(cal.get( Calendar.MONTH)+1); //start from 0
            String year = String.valueOf(cal.get( Calendar.YEAR));
            //pad day and month to two digits: ddmmyyyy
            if(day.length() == 1)
                day = "0"+day;
            if(month.length() == 1)
                month = "0"+month;
            today = day + month + year;
        }catch(Exception ex){
        }
        return today;
    }

    /**
     * A null date throws inside the try, so the result is false.
     */
    public final boolean isDateToday() {
        try {
            String today = todayDate();
            if (date.equals(today)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public final void setDate(String date) {
        try {
            this.date = date;
    } catch (Exception e) {
        System.out.println("Exception addData1 rms : " + count);
        e.printStackTrace();
    }
    }

    /**
     * An empty store gets a new record. Otherwise record ID 1 is overwritten, which is the ID RMS
     * gives the first record added to a new store.
     */
    public final void save() {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            int numRecords = store.getNumRecords();
            if (numRecords < 1) {
                this.newRecord = true;
            } else {
                newRecord = false;
            }

            byte[] data = serialize();
            try {
                if (newRecord) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } catch (RecordStoreNotFoundException ex) {
            } catch (Exception ex) {
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("saveParamsToDB " + keys);
            e.printStackTrace();
        }
    }
}
