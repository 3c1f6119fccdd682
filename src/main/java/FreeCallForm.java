/*
 * Screen for placing a free call: a Form that shows the operator logo, a phone-number field and
 * Status and Free Call commands. On Free Call, commandAction checks in turn that terms are
 * accepted, that the field is not empty, and that the number is whitelisted or else is not
 * blacklisted and passes character and length checks. An accepted number is stored in
 * midlet.callNumber. The remaining-calls count and the selected ad's allowed count are decremented
 * in midlet.adConfig and saved. The platform code and media format then choose which ad screen is
 * shown. Status switches to the loading canvas and schedules worker action 34, and the Yes and No
 * commands exit or return to this form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

   public final class FreeCallForm extends Form implements CommandListener {
   private mAdCall midlet;
   private TextField numberField;
  private  Command freeCallCommand;
  private  Command statusCommand;
  private Command yesCommand;
  private Command noCommand;
    /**
     * Created lazily on the first 3gp free call and reused afterwards, so it keeps the ad index
     * that was selected when it was first built.
     */
    ThreeGpScreen threeGpScreen;
    /** 
     * Create call form
     */
   public FreeCallForm(mAdCall midlet) {
      
     super("Free Call");
      this.freeCallCommand = new Command("Free Call", Command.OK, 0);
      this.statusCommand = new Command("Status", Command.CANCEL, 1);
      // Yes and No are handled in commandAction: Yes ends the MIDlet and No shows this form again.
      this.yesCommand = new Command("Yes",Command.OK, 0);
      this.noCommand = new Command("No", Command.CANCEL, 1);
      this.midlet = midlet;   
      // The logo is read when the form is built, so a later change to midlet.operatorLogo does not
      // update this form.
      append(midlet.operatorLogo);
         // Thirteen characters is enough for "+91" followed by ten digits, the longest form the
         // validation below accepts.
         numberField = new TextField("DIAL NUMBER", "", 13, TextField.PHONENUMBER);
         append(numberField);
        
         
         addCommand(statusCommand);
         addCommand(freeCallCommand);
         setCommandListener(this);
         
        
 
    }

   public final void commandAction(Command command, Displayable screen) {
        if(command == freeCallCommand){
         // Every rejection shows a message and returns without touching any counter.
         if(midlet.termsAccepted)
         {
            String number = numberField.getString();
           
            if(number.length() != 0)
            {
                // A whitelisted number skips the blacklist, character and length checks and is
                // dialed exactly as typed.
                if(midlet.isWhitelistedNumber(number))
                {
                midlet.callNumber = number;
               // The counters are strings and are parsed on each use; parseInt throws
               // NumberFormatException if the stored text is not numeric. Example: "5" becomes
               // "4".
               int callCount = Integer.parseInt(midlet.adConfig.remainingCalls);
                callCount -= 1;
                midlet.adConfig.remainingCalls =""+callCount;
               
                 // The per-ad count is held at selectedAdIndex in allowedCounts, so choosing
                 // another ad charges a different slot; for example "3" becomes "2".
                 int adCallCount =  Integer.parseInt(midlet.adConfig.allowedCounts[midlet.selectedAdIndex]);
                  midlet.adConfig.allowedCounts[midlet.selectedAdIndex] = ""+(adCallCount-1);
                        
                 
                   if(midlet.adConfig == null)
                   {
                       midlet.adConfig = new AdConfig(midlet);
                  
                   }
                  
                     if(midlet.adConfig != null)
                  {
                         midlet.adConfig.remainingCalls =""+callCount;
                          midlet.adConfig.totalCalls =""+midlet.adConfig.totalCalls;
                      // setValues and then save persist the decremented counts, so they survive a
                      // restart.
                      midlet.adConfig.setValues(""+midlet.adConfig.remainingCalls, ""+midlet.adConfig.totalCalls);
                      midlet.adConfig.save();
                  }
                
                        // Platform "3" with format "3gp" shows the shared ThreeGpScreen, and
                        // platform "18" with "ast" shows the MIDlet's AdPlayerCanvas, creating it
                        // on first use. Any other pair leaves the current screen in place even
                        // though the counts were already decremented.
                        if(midlet.platformCode.equalsIgnoreCase("3") && midlet.mediaFormat.equalsIgnoreCase("3gp"))
                   {
                  
                           if(threeGpScreen == null){
                               threeGpScreen = new ThreeGpScreen(midlet,midlet.selectedAdIndex);
                           }
                          
                            midlet.display.setCurrent(threeGpScreen);
                   }  
                         else if(midlet.platformCode.equalsIgnoreCase("18") && midlet.mediaFormat.equalsIgnoreCase("ast"))
                    {
                      if(midlet.adPlayer == null)
                          midlet.adPlayer = new  AdPlayerCanvas(midlet);
                      midlet.display.setCurrent(midlet.adPlayer);
    
                    } 
                 
                
                }
                else if(!midlet.isBlacklistedNumber(number))
                 {
                   String normalizedNumber = number;
                     // The country prefix is swapped for a trunk zero: "+91" followed by ten
                     // digits becomes "0" followed by the same ten digits, 11 characters in total.
                     if(number.startsWith("+91"))
                 {              
                        
                 normalizedNumber = "0"+number.substring(3, number.length());
               }
                
                   
                
                     int starIndex = normalizedNumber.indexOf("*");
                 int hashIndex = normalizedNumber.indexOf("#");
                 int plusIndex = normalizedNumber.indexOf("+");
                 int equalsIndex = normalizedNumber.indexOf("=");
                      
                 // Any '*', '#', '+' or '=' rejects the number, so a '+' that survives
                 // normalization (any prefix other than "+91") fails here.
                 if(starIndex == -1 && hashIndex == -1 && plusIndex == -1 && equalsIndex == -1) 
                 {
                           
                 // Two shapes are allowed: ten characters without a leading zero, or eleven with
                 // one. A ten-character number that starts with "0" fails both.
                 if( (!normalizedNumber.startsWith("0")  && normalizedNumber.length() == 10) || (normalizedNumber.startsWith("0")  && normalizedNumber.length() == 11) )
                 {   
                     // The normalized form is stored, not what the user typed.
                     midlet.callNumber = normalizedNumber;
                       int callCount = Integer.parseInt(midlet.adConfig.remainingCalls);
                        callCount -= 1;
                        midlet.adConfig.remainingCalls =""+callCount;   
                         
                         
                       int adCallCount =  Integer.parseInt(midlet.adConfig.allowedCounts[midlet.selectedAdIndex]);
                         midlet.adConfig.allowedCounts[midlet.selectedAdIndex] = ""+(adCallCount-1);
                      
                     if(midlet.adConfig == null)
                   {
                       midlet.adConfig = new AdConfig(midlet);
                  
                   }
                  
                     if(midlet.adConfig != null)
                  {
                         midlet.adConfig.remainingCalls =""+callCount;
                          midlet.adConfig.totalCalls =""+midlet.adConfig.totalCalls;
                      midlet.adConfig.setValues(""+midlet.adConfig.remainingCalls, ""+midlet.adConfig.totalCalls);
                      midlet.adConfig.save();
                  }
                
                 
                
                        if(midlet.platformCode.equalsIgnoreCase("3") && midlet.mediaFormat.equalsIgnoreCase("3gp"))
                   {
                  
                           if(threeGpScreen == null){
                               threeGpScreen = new ThreeGpScreen(midlet,midlet.selectedAdIndex);
                           }
                          
                            midlet.display.setCurrent(threeGpScreen);
                   }  
                         else if(midlet.platformCode.equalsIgnoreCase("18") && midlet.mediaFormat.equalsIgnoreCase("ast"))
                  {
                      if(midlet.adPlayer == null)
                          midlet.adPlayer = new  AdPlayerCanvas(midlet);
                      midlet.display.setCurrent(midlet.adPlayer);
    
                  }
                }
                
          else 
          {
                  // Message code 43 is used for all three rejections: a bad length, a forbidden
                  // character and a blacklisted number.
                  midlet.HandleMessage(43);
          }
        
       }
        else  
                         {
                  midlet.HandleMessage(43);
                     }
          }
              
                  else
                   {
                    midlet.HandleMessage(43);
                     }
            }
                else 
                {
                 
                          // An empty field only shows a timed alert and leaves the form on screen.
                          midlet.showTimedInfoAlert("Please enter the number");
                }
            
                 
         }
         else{
          midlet.showTimedInfoAlert("To use free call, you must agree the Terms & Conditions");
         }
      }
        
      // This is a separate if, not an else-if, but only one command can match, so at most one
      // branch runs.
      if(command == yesCommand){
       
       midlet.notifyDestroyed();
       midlet.destroyApp(true);
        
      }
      
      else if(command == noCommand)
      {
          midlet.display.setCurrent(this);
      }
       
     else if(command == statusCommand)
      {
           // The form is recorded as the previous screen and the page name is set before the
           // action is scheduled, so the worker has both when it runs. The loading canvas is made
           // current first so it is on screen while request 34 is in progress.
           midlet.previousScreen = this;
           midlet.requestWorker.pageName = "status";
            midlet.display.setCurrent(midlet.loadingCanvas);
           midlet.requestWorker.scheduleAction(34);
          
      }
   }
}
