import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class SettingsStore {
    
    public   boolean active =  true;
    boolean adShown =  false;
 
    public   String accountId =  "";
    
    
    int attempts = 0;
 
    
    boolean paid = false;
    boolean allowed = true;
    public String expandedVars[];
    public int expandedCount =0;
    public String compressedVars[];
    public int compressedCount =0;
 
    
     
    boolean notified = true;
    boolean checked = true;
    
    String balance = "0";
    String credits = "0";
    String minutes = "0";
    String callCount= "0";
    String smsCount = "0";
    String adCount = "0";
    String name = "";
    String phone = "";
    String email = "";
    
     private boolean recordExists;
     private String storeName =   "RFC_1";
    
    
    /**
     * Serialization of data
     */
    private byte[] serialize()
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
         
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
      dos.writeBoolean(active );
          
      dos.writeBoolean(adShown);
      dos.writeInt(attempts);
        dos.writeUTF(accountId);
        
      dos.writeBoolean(paid);
      dos.writeBoolean(allowed);
      dos.writeBoolean(notified);
      dos.writeBoolean(checked);
        dos.writeUTF(balance);
        
        dos.writeUTF(credits);
        dos.writeUTF(minutes);
        dos.writeUTF(callCount);
        
        dos.writeUTF(smsCount);
        dos.writeUTF(adCount);
        
        dos.writeUTF(name);
        dos.writeUTF(phone);
        
          dos.writeUTF(email);
          dos.writeInt(expandedCount);
          try{
         for(int i=0; i<expandedCount; i++)
         {
           dos.writeUTF(AdConfig.str(expandedVars[i]));
         } 
          }catch(Exception e){
            
          }
          
          dos.writeInt(compressedCount);
          
          try{
         for(int i=0; i<compressedCount; i++)
         {
           dos.writeUTF(AdConfig.str(compressedVars[i]));
         } 
          
          }catch(Exception e){
            
          }
            
            byte[] b = baos.toByteArray();
            return b;
        } catch (Exception e) {
        } finally {
            try {
                dos.close();
            } catch (Exception d) {
            }
            try {
                baos.close();
            } catch (Exception d) {
            }
        }
        return null;
    }
    /**
     * Function to write values to DB
     */
    private void writeRecord(RecordStore rs, byte[] data, int RecID) {
        try {
            if (recordExists) {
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
        if (size < 1) {
            recordExists = true;
        } else {
            recordExists = false;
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
            rs.closeRecordStore();
           
              active = true;    
         adShown = false;   
         accountId = "";
         attempts = 0;
         
          paid = false;
          allowed = true;
         expandedCount=0;
         
         
         notified = true;
         checked = true;
         
   balance= "0";
   credits = "0";
  minutes= "0";
  callCount="0";
         smsCount="0";
  adCount="0";
  name = "";
  phone = "";
  email = "";
          compressedCount = 0;
         
                    expandedVars = new String[0];
          compressedVars = new String[0];
          
          saveToStore();
            return;
        }
        byte[] data = rs.getRecord(1);
        DataInputStream dos = null;

        try {
            dos = new DataInputStream(new ByteArrayInputStream(data));
             
            active = dos.readBoolean() ;
        adShown = dos.readBoolean();
        attempts = dos.readInt();
        accountId = dos.readUTF();
        
          paid = dos.readBoolean();
          allowed = dos.readBoolean();
         
          notified = dos.readBoolean();
         checked = dos.readBoolean();
         
         balance =  dos.readUTF();
         credits = dos.readUTF();
        minutes = dos.readUTF();
        callCount =dos.readUTF();
        smsCount = dos.readUTF();
        adCount = dos.readUTF();
        name = dos.readUTF();
        phone =  dos.readUTF();
        email =  dos.readUTF();
        
            expandedCount = dos.readInt();
        expandedVars = new String[expandedCount];
                try{ 
        for(int i=0; i<expandedCount; i++)
        {
         expandedVars[i] = dos.readUTF();
        }
                } catch (Exception ex) {
                System.out.println("GameParam  expandToVars  compressToByte  REG_VALUE== "+ex);
            }
        
        compressedCount = dos.readInt();
        compressedVars = new String[compressedCount];
         
         try{
        for(int i=0; i<compressedCount; i++)
        {
         compressedVars[i] = dos.readUTF();
        }
         } catch (Exception ex) {
                System.out.println("GameParam  expandToVars  compressToByte  REG_VALUE== "+ex);
            }
 
        } catch (Exception e) {
        } finally {
            try {
                dos.close();
            } catch (Exception d) {
            }
        }
        
 rs.closeRecordStore();
    }catch(Exception e){
       
    }
}
   
 public final void saveParams(int USERID, byte[] data)
 {
   try{
    RecordStore rs = RecordStore.openRecordStore("tv_"+USERID, true);
    int size = rs.getNumRecords();
 
    if (size < 1) {
        recordExists = true;
    } else {
        recordExists = false;
    }
    writeRecord(rs, data, 1);
 rs.closeRecordStore();
   }
   catch (Exception ex)
   {
     System.out.println("saveParamsToDB "+USERID);
       ex.printStackTrace();
   }
 }

 public final void setVariableCount(int n)
 {
   expandedCount = n;
   expandedVars = new String[n];
 }
    
}
