import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * This thread sends the user registration request and shows its outcome.
 */
public final class RegistrationThread extends Thread
{
    
    /**
     * Reference to the main adCall midlet.
     */
    private mAdCall adMidlet;
    
    /**
     * True if the whole response was received (after a given request). false normally.
     * Is modified by readResponse and fetch.
     */
    private boolean responseOk = false;

    /**
     * Constructor.
     * @param midlet A reference to the main midlet which starts this thread.
     */
    public RegistrationThread(mAdCall midlet){
        adMidlet=midlet;
        start();
    }
    
    /**
     * Sends the registration request and displays the main screen with the result.
     *
     */
    public final void run(){
          try{
              // This is set before fetch because fetch sends it as the rqid header.
              adMidlet.rqid = "UserRegistration";
              adMidlet.statusForm.reset();
              byte[] content = fetch(adMidlet.regEditUrl);
              if(!responseOk){
                 adMidlet.statusForm.success = false;
                 adMidlet.statusForm.refresh();
                 adMidlet.display.setCurrent(adMidlet.statusList);
                 // pageName is cleared on every exit path.
                 adMidlet.requestWorker.pageName = "";
                 return;
              }
              
              String message = new String (content).trim();
              
              // The server reports success with the body "0", after trimming. Any other body is
              // shown as failure.
              if (message.equals("0")){
                  adMidlet.statusForm.success = true;
                  adMidlet.statusForm.refresh();
                  adMidlet.display.setCurrent(adMidlet.statusList);
                  adMidlet.requestWorker.pageName = "";
              }
              else{
                  adMidlet.statusForm.success = false;
                  adMidlet.statusForm.refresh();
                  adMidlet.display.setCurrent(adMidlet.statusList);
                  adMidlet.requestWorker.pageName = "";
              }
                      
              
              
            }catch(Exception e){
                adMidlet.statusForm.success = false;
                adMidlet.statusForm.refresh();
                adMidlet.display.setCurrent(adMidlet.statusList);
                adMidlet.requestWorker.pageName = "";
            }
    }
    
    /**
     * Reads the response from the http connection until it ends or the loader
     * is cancelled.
     * @param in The input stream containing the response.
     * @param contentLength The expected length of the response
     * @return The bytes read, or null on error.
     */
    private byte[] readResponse(InputStream in, int contentLength){
        try{
            ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int count = 0;
            int chunkLength = 0;
            // Reading stops at end of stream or when the loading canvas asks to exit. Data read so
            // far is still returned.
            while(((chunkLength=in.read(buffer))>=0)&&!adMidlet.loadingCanvas.exitRequested){
                bout.write(buffer,0,chunkLength);
                count += chunkLength;
                }
            // The response is complete only if the bytes read equal the declared length, or the
            // length is unknown (-1) and the stream reached its end. For example, a declared
            // length of 1 with the body "0" gives count 1 and sets responseOk. A cancel with an
            // unknown length leaves responseOk false.
            if(contentLength == count || (contentLength < 0 && chunkLength < 0))
                responseOk = true;
            else
                responseOk = false;
            return bout.toByteArray();
            }
        catch(IOException e){
            return null;
        }
        catch(Exception e){
            return null;
        }
    }
        
            
    /**
     * Fetches a resource over http GET.
     * @param url The resource to fetch.
     * @return The resource, as an array of bytes, or null on error.
     */
    private byte[] fetch(String url){
        byte [] content = null;
        InputStream in = null;
        HttpConnection hpc =null;
        url = url.trim();
        /* Encode spaces in the url */
        if(url != null){
            // Only spaces are encoded, so "a b" becomes "a%20b".
            StringBuffer encoded = new StringBuffer(url.length());
            for(int i=0;i<url.length();i++){
                char c = url.charAt(i);
                if(c == ' ')
                    encoded.append("%20");
                else
                    encoded.append(c);
            }
            url = encoded.toString();
        }
        try{
            hpc = (HttpConnection)Connector.open(url);
            hpc.setRequestProperty(("Connection").toLowerCase(),"close");
            /* Parameters required for all servers*/
            hpc.setRequestProperty(("APP_ID").toLowerCase(), adMidlet.appId);
            hpc.setRequestProperty(("APP_Version").toLowerCase(), adMidlet.midletVersion);
            if(null!=adMidlet.profileInfo)
                hpc.setRequestProperty(("User-Agent1").toLowerCase(), adMidlet.profileInfo);
            // Any exception here is ignored. Headers set before the failing index stay, and the
            // rest are skipped.
            try{
                for(int i=0;i<adMidlet.versionStore.profileFieldCount; i++){
                    hpc.setRequestProperty(adMidlet.versionStore.profileParamNames[i].toLowerCase(), adMidlet.settings.profileEntries[i].toLowerCase());
                }
            }catch(Exception e){}
            hpc.setRequestProperty(("required_response_format").toLowerCase(), (adMidlet.responseFormat).toLowerCase());
            hpc.setRequestProperty(("rqid").toLowerCase(), (adMidlet.rqid).toLowerCase());
            hpc.setRequestProperty(("media_type_supported").toLowerCase(), (adMidlet.mediaFormat).toLowerCase());
            // getLength gives -1 when the server sends no Content-Length.
            int contentLength = (int)hpc.getLength();
            int responseCode = hpc.getResponseCode();
            if(responseCode!=HttpConnection.HTTP_OK){
                responseOk=false;
                return null;
            }
            in = new DataInputStream(hpc.openInputStream());
            content = readResponse(in, contentLength);
            /* Fails when nothing could be read */
            new String (content).trim();
            return content;
        }
        catch(Exception ex){
            responseOk=false;
            return null;
        }
        finally{
            try{
                if(in!=null)
                    in.close();
                if(hpc!=null)
                    hpc.close();
            }catch(Exception ex){
                responseOk = false;
                // A failure while closing makes the method return null even after a full read.
                return null;
            }
        }
    }
}
