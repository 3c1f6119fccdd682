/*
 * Shows the status labels as an implicit list and, on selection, acts on the status code at the
 * same index. "Terms" and "text" entries put a title and message on the shared message canvas and
 * show it. "Profile" opens a fresh StatusRegistrationForm, and "Video" does nothing. The
 * constructor only sets up commands, so loadStatusItems must be called to fill the list. Back or
 * Exit either ends the MIDlet or returns to the previous screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class StatusListForm extends List implements CommandListener 
{
	/**
	 * Parent object holding the display, version store, canvases and commands; every action reads
	 * or changes its state.
	 */
	private mAdCall adCall;
	private final Command selectCommand;
	private final Command backCommand;
	private final Command exitCommand;
	
	public StatusListForm(mAdCall parent) 
	{	
		super("Status", List.IMPLICIT);
		adCall = parent;
		
		selectCommand = new Command("Select", Command.OK, 0);
	    backCommand = new Command("Back", Command.BACK, 1);
	    // Exit has the same BACK type as Back, but only one of the two is added, chosen by
	    // auto-run mode, and commandAction treats both alike.
	    exitCommand = new Command("Exit", Command.BACK, 1);

		
	    if(adCall.autoRunMode)
	    {
	    	addCommand(exitCommand);
	    }
	    else
	    {
	    	addCommand(backCommand);
	    }
		// Makes the implicit list fire selectCommand instead of List.SELECT_COMMAND, which is what
		// commandAction compares against.
		setSelectCommand(selectCommand);
		
		setCommandListener(this);
	} 
	
	/**
	 * Appends labels in array order, so list index i lines up with statusCodes[i] and
	 * statusMessages[i]; calling it twice appends every label again. An exception is printed and
	 * leaves the list partly filled.
	 */
	public final void loadStatusItems() 
	{ 
		try
		{
		    // loop through all the status values
			for (int i=0; i<adCall.versionStore.statusLabels.length; i++) 
		    { 
		        append(adCall.versionStore.statusLabels[i], null); 
		    } 
		                      
		} 
		catch(Exception e) 
		{ 
			e.printStackTrace();
		}
    }
	
	public final void commandAction(Command command, Displayable screen)
    {	
		if (command == selectCommand) 
		{ 
			
			//Get current selection index on List; then, use it on display message
			int myselection = this.getSelectedIndex();
			// Codes are matched case-insensitively by upper-casing both sides.
			if (adCall.versionStore.statusCodes[myselection].toUpperCase().equals("Terms".toUpperCase()))
        	{

        		adCall.messageCanvas.title = adCall.versionStore.statusLabels[myselection];
        		adCall.messageCanvas.setMessage(adCall.versionStore.termsText);
        		// The terms view gets the OK command, and the disagree and skip commands are taken
        		// off the shared canvas.
        		adCall.messageCanvas.addCommand(adCall.status_ok_command);
        		adCall.messageCanvas.removeCommand(adCall.disagree_command);
        		adCall.messageCanvas.removeCommand(adCall.skip_command);
        		adCall.display.setCurrent(adCall.messageCanvas);
        		
        	}
			else if (adCall.versionStore.statusCodes[myselection].toUpperCase().equals("text".toUpperCase()))
        	{

        		adCall.messageCanvas.title = adCall.versionStore.statusLabels[myselection];
        		if ((adCall.versionStore.statusLabels[myselection].trim()).toUpperCase().equals("Free Call".toUpperCase())) 
    			{    				
    			}
        		else if((adCall.versionStore.statusLabels[myselection].trim()).toUpperCase().equals("Free Minute".toUpperCase()))
        		{
        		}
        		// The message comes from statusMessages at the same index as the chosen label.
        		adCall.messageCanvas.setMessage(adCall.versionStore.statusMessages[myselection]);
        		adCall.messageCanvas.addCommand(adCall.status_ok_command);
        		adCall.messageCanvas.removeCommand(adCall.disagree_command);
        		adCall.messageCanvas.removeCommand(adCall.intro_always_once_command);
        		adCall.messageCanvas.removeCommand(adCall.intro_always_skip_command);
        		adCall.display.setCurrent(adCall.messageCanvas);
        		
        	}
			else if (adCall.versionStore.statusCodes[myselection].toUpperCase().equals("Video".toUpperCase()))
        	{
        	}
			else if (adCall.versionStore.statusCodes[myselection].toUpperCase().equals("Profile".toUpperCase()))
        	{
        		// A new form is built on every selection, so its fields are reloaded from the
        		// saved values each time.
        		adCall.statusForm = new StatusRegistrationForm(adCall);
				adCall.display.setCurrent(adCall.statusForm);
        		
        	}
					
		} 
		else if ((command == backCommand)||(command == exitCommand)) 
		{ 
			// Checked before auto-run mode, and the return skips the rescheduling below.
			if (adCall.statusDismissed == true) 
		      {      		  
		         adCall.destroyApp(true);
		          
		         adCall.notifyDestroyed();          
		         
		         return;
		      } 
			if(adCall.autoRunMode)
			{
				// Cleared before scheduling; refreshInterval must parse as an int or parseInt
				// throws before the app is destroyed.
				adCall.autoRunMode = false;
				adCall.lineUp_AutoRunTask(Integer.parseInt(adCall.versionStore.refreshInterval));
				adCall.destroyApp(true);
		         
		          adCall.notifyDestroyed();
			}
			else
			{
				// Outside auto-run mode, Back returns to whatever screen the parent recorded as
				// previous.
				adCall.display.setCurrent(adCall.previousScreen);
			}
        	
        }
    }
}
