/*
 * Holds the app's flags, counters and two string lists, and persists them as a single record in
 * record store "RFC_1". serialize writes the fields with DataOutputStream in a fixed order, and
 * loadFromStore reads them back in that same order, so the two must change together. An empty
 * store is filled with defaults, which are then saved at once. saveAdMedia stores raw bytes as one
 * record in a per-ad store. writeRecord adds or overwrites record 1 based on storeEmpty, which
 * each caller sets just before calling it. Exceptions are almost all swallowed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class SettingsStore {
    
    public   boolean active =  true;
    boolean adShown =  false;
 
    public   String nextAlarmTime =  "";
    
    
    int misuseCount = 0;
 
    
    boolean paid = false;
    boolean allowed = true;
    /**
     * Only the first registrationEntryCount entries are saved; setRegistrationEntryCount keeps the
     * array and the count the same size.
     */
    public String registrationEntries[];
    public int registrationEntryCount =0;
    public String profileEntries[];
    public int profileEntryCount =0;
 
    
     
    boolean welcomePending = true;
    boolean registrationThanksPending = true;
    
    /**
     * The counts are stored as strings and written with writeUTF.
     */
    String freeCallDetailCount = "0";
    String paidCallDetailCount = "0";
    String popupDetailCount = "0";
    String freeCallCounter= "0";
    String paidCallCounter = "0";
    String popupCounter = "0";
    String popupDetailDates = "";
    String freeCallDetailDates = "";
    String paidCallDetailDates = "";
    
     /**
      * Shared by saveToStore and saveAdMedia: each sets it from its own store's record count right
      * before writeRecord reads it.
      */
     private boolean storeEmpty;
     private String storeName =   "RFC_1";
    
    
    /**
     * Serialization of data
     */
    private byte[] serialize()
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
         
        try {
            // The write order below is the record format, and loadFromStore reads the fields in
            // exactly this order.
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
      dos.writeBoolean(active );
          
      dos.writeBoolean(adShown);
      dos.writeInt(misuseCount);
        dos.writeUTF(nextAlarmTime);
        
      dos.writeBoolean(paid);
      dos.writeBoolean(allowed);
      dos.writeBoolean(welcomePending);
      dos.writeBoolean(registrationThanksPending);
        dos.writeUTF(freeCallDetailCount);
        
        dos.writeUTF(paidCallDetailCount);
        dos.writeUTF(popupDetailCount);
        dos.writeUTF(freeCallCounter);
        
        dos.writeUTF(paidCallCounter);
        dos.writeUTF(popupCounter);
        
        dos.writeUTF(popupDetailDates);
        dos.writeUTF(freeCallDetailDates);
        
          dos.writeUTF(paidCallDetailDates);
          dos.writeInt(registrationEntryCount);
          // An exception here stops writing entries, but the count has already been written and
          // the record is still returned.
          try{
         for(int i=0; i<registrationEntryCount; i++)
         {
           dos.writeUTF(AdConfig.str(registrationEntries[i]));
         } 
          }catch(Exception e){
            
          }
          
          dos.writeInt(profileEntryCount);
          
          try{
         for(int i=0; i<profileEntryCount; i++)
         {
           dos.writeUTF(AdConfig.str(profileEntries[i]));
         } 
          
          }catch(Exception e){
            
          }
            
            // On any outer exception the method returns null instead.
            return baos.toByteArray();
        } catch (Exception e) {
        } finally {
            try {
                dos.close();
            } catch (Exception e) {
            }
            try {
                baos.close();
            } catch (Exception e) {
            }
        }
        return null;
    }
    /**
     * Function to write values to DB
     */
    private void writeRecord(RecordStore rs, byte[] data, int RecID) {
        try {
            // In a new store the first addRecord receives ID 1, so later saves can always
            // overwrite record 1.
            if (storeEmpty) {
                    rs.addRecord(data, 0, data.length);
            } else {
                  rs.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreNotFoundException ex) {
        } catch (Exception e) {
        }
    }
    /**
     * Save all settings to the record store
     */
  public final void saveToStore() 
{
      
         
          try{
        RecordStore rs = RecordStore.openRecordStore(storeName, true);
        int size = rs.getNumRecords();
        // An empty store needs addRecord and a filled one needs setRecord.
        if (size < 1) {
            storeEmpty = true;
        } else {
            storeEmpty = false;
        }
        writeRecord(rs, serialize(), 1);
        rs.closeRecordStore();
          }catch(Exception e){
          }
}
    /**
     * Function to Load Data from RMS 
     */
 
    
    public final void loadFromStore() {

    try{
        RecordStore rs = RecordStore.openRecordStore(storeName, true);
 int size = rs.getNumRecords();
        if (size < 1) {
            // The store is closed before saveToStore, which opens it again on its own.
            rs.closeRecordStore();
           
              active = true;    
         adShown = false;   
         nextAlarmTime = "";
         misuseCount = 0;
         
          paid = false;
          allowed = true;
         registrationEntryCount=0;
         
         
         welcomePending = true;
         registrationThanksPending = true;
         
   freeCallDetailCount= "0";
   paidCallDetailCount = "0";
  popupDetailCount= "0";
  freeCallCounter="0";
         paidCallCounter="0";
  popupCounter="0";
  popupDetailDates = "";
  freeCallDetailDates = "";
  paidCallDetailDates = "";
          profileEntryCount = 0;
         
                    registrationEntries = new String[0];
          profileEntries = new String[0];
          
          // The defaults are written right away, so the next load finds record 1.
          saveToStore();
            return;
        }
        // The settings always live in record 1.
        byte[] data = rs.getRecord(1);
        DataInputStream dis = null;

        try {
            dis = new DataInputStream(new ByteArrayInputStream(data));
             
            active = dis.readBoolean() ;
        adShown = dis.readBoolean();
        misuseCount = dis.readInt();
        nextAlarmTime = dis.readUTF();
        
          paid = dis.readBoolean();
          allowed = dis.readBoolean();
         
          welcomePending = dis.readBoolean();
         registrationThanksPending = dis.readBoolean();
         
         freeCallDetailCount =  dis.readUTF();
         paidCallDetailCount = dis.readUTF();
        popupDetailCount = dis.readUTF();
        freeCallCounter =dis.readUTF();
        paidCallCounter = dis.readUTF();
        popupCounter = dis.readUTF();
        popupDetailDates = dis.readUTF();
        freeCallDetailDates =  dis.readUTF();
        paidCallDetailDates =  dis.readUTF();
        
            registrationEntryCount = dis.readInt();
        // The array is sized from the stored count; a negative count throws, and the outer catch
        // leaves only the fields read so far updated.
        registrationEntries = new String[registrationEntryCount];
                // Data that ends early leaves the remaining entries null while the count stays as
                // read.
                try{ 
        for(int i=0; i<registrationEntryCount; i++)
        {
         registrationEntries[i] = dis.readUTF();
        }
                } catch (Exception ex) {
                System.out.println("GameParam  expandToVars  compressToByte  REG_VALUE== "+ex);
            }
        
        profileEntryCount = dis.readInt();
        profileEntries = new String[profileEntryCount];
         
         try{
        for(int i=0; i<profileEntryCount; i++)
        {
         profileEntries[i] = dis.readUTF();
        }
         } catch (Exception ex) {
                System.out.println("GameParam  expandToVars  compressToByte  REG_VALUE== "+ex);
            }
 
        } catch (Exception e) {
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
        
 // An exception before this point skips the close.
 rs.closeRecordStore();
    }catch(Exception e){
       
    }
}
   
 public final void saveAdMedia(int adId, byte[] data)
 {
   try{
    // One store per ad: adId 7 uses "tv_7", and each save overwrites its single record.
    RecordStore rs = RecordStore.openRecordStore("tv_"+adId, true);
    int size = rs.getNumRecords();
 
    if (size < 1) {
        storeEmpty = true;
    } else {
        storeEmpty = false;
    }
    writeRecord(rs, data, 1);
 rs.closeRecordStore();
   }
   catch (Exception ex)
   {
     System.out.println("saveParamsToDB "+adId);
       ex.printStackTrace();
   }
 }

 public final void setRegistrationEntryCount(int count)
 {
   registrationEntryCount = count;
   registrationEntries = new String[count];
 }
    
}
