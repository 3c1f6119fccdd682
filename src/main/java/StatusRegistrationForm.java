/*
 * Builds a profile form from parallel arrays in versionStore: modes, types, names, options, texts,
 * max sizes and compulsory flags, all indexed by field position up to profileFieldCount. Radio
 * fields use one shared gender ChoiceGroup. A dropdown whose name starts or ends with "birth"
 * becomes a plain year text field. Any other dropdown gets a text field whose select command opens
 * a pop-up List, and the chosen item is written back into that field. Submit runs validateInput,
 * which fills values[]; if it passes, those values are copied into settings.profileEntries, saved,
 * and handed to the parent's handler. Cancel returns to the status list.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

final class StatusRegistrationForm extends Form
implements CommandListener, ItemCommandListener
{
    private mAdCall adCall;
    private Command selectCommand;
    private Command submitCommand;
    private Command cancelCommand;
    /**
     * Saved gender value for the radio field; only its first letter is checked.
     */
    private String radioValue;
    /**
     * Saved birth year; when empty, the year field gets a default instead.
     */
    private String birthValue;
    private DateField dobField;
    /**
     * Indexed like the versionStore arrays; slots for radio fields and unmatched types stay null.
     */
    private TextField[] textFields;
    /**
     * Filled by validateInput and copied into the settings on submit.
     */
    private String[] values;
    /**
     * One pop-up List per non-birth dropdown field; other slots stay null.
     */
    private List[] dropdownLists;
    /**
     * Option strings parsed from profileOptions, one Vector per field.
     */
    private Vector[] optionLists;
    private Tokenizer optionTokenizer;
    private int fieldCount;
    /**
     * Year of the device clock at construction; used for the default birth year and the age check.
     */
    private int currentYear;
    private int birthYear;
    private ChoiceGroup genderGroup;
    /**
     * Field whose pop-up List is open; set by the item command handler and read when the List
     * reports a selection.
     */
    private int selectedIndex;
    private boolean emailValid;
    private boolean passwordValid;
    /**
     * Read by refresh and cleared by reset; nothing in this class sets it true.
     */
    boolean success;

    public StatusRegistrationForm(mAdCall parent) 
    {
        super("Status Registration Form");
    	
        selectCommand = new Command("Select", Command.OK, 0);
        submitCommand = new Command("Submit", Command.OK, 0);
        cancelCommand = new Command("Cancel", Command.CANCEL, 0);
        
        radioValue = "";
        birthValue = "";
        // Used here only to read today's date; it is never appended to the form.
        dobField = new DateField("Dob:", DateField.DATE,TimeZone.getDefault());
        birthYear = 0;
        // Index 0 is Female and 1 is Male; validation stores only the first letter, "F" or "M".
        genderGroup =new ChoiceGroup ("SEX", ChoiceGroup.EXCLUSIVE, new String []{"Female", "Male"}, null);
        selectedIndex = 0;
        emailValid = false;
        passwordValid = false;
        adCall = parent;
 		
		fieldCount = adCall.versionStore.profileFieldCount;
		textFields = new TextField[fieldCount];
		dropdownLists = new List[fieldCount];
		optionLists = new Vector[fieldCount];
		values = new String[fieldCount];
		// Every field gets a Vector, used or not, so loadOptions can add at any index.
		for (int i = 0; i < optionLists.length; i++){
			optionLists[i] = new Vector();
		}
     
		 try 
	     { 
			// The date is set to now and read back through a Calendar to get the current year.
			dobField.setDate(new Date()); 
			
		   	Calendar calendar = Calendar.getInstance(); 
		   	calendar.setTime(dobField.getDate()); 
		   	currentYear =calendar.get(Calendar.YEAR); 
		   	birthYear =calendar.get(Calendar.YEAR); 
			
			this.setTicker(new Ticker(adCall.versionStore.tickerName));
		 
			// Items are appended in field order, between the operator logo at the top and the
			// brand logo at the bottom.
			this.append(adCall.operatorLogo);
		 
			for (int i = 0; i < fieldCount; i++) {
			 
				// Mode names are compared case-insensitively; any unmatched mode keeps ANY.
				int constraints = TextField.ANY ;
				if (adCall.versionStore.profileModes[i].toLowerCase().equals("UNEDITABLE".toLowerCase()))
				{
					 constraints = TextField.UNEDITABLE ;
				}
				
				else if (adCall.versionStore.profileModes[i].toLowerCase().equals("PASSWORD".toLowerCase()))
				{
					constraints = TextField.PASSWORD ;
				}
				
				else if (adCall.versionStore.profileModes[i].toLowerCase().equals("NUMERIC".toLowerCase()))
				{
					constraints = TextField.NUMERIC ;
				}
				
				else if (adCall.versionStore.profileModes[i].toLowerCase().equals("EMAILADDR".toLowerCase()))
				{
					constraints = TextField.EMAILADDR;
				}
				//custom field
				else
				{
					constraints = TextField.ANY;
				}
				
				// Radio button: sex selection, preselected from the saved value
				if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("RadioButton".toLowerCase())) 
			    { 
						
						// Saved values use the same field index; "m..." selects Male, "f..."
						// selects Female, and anything else keeps the default selection.
						radioValue = RegistrationData.selectedValues[i];
						if (radioValue == null) radioValue = "";
						if (radioValue.toLowerCase().startsWith("m")) 
						{ 
							genderGroup.setSelectedIndex(1, true);
							
						} 
						else if (radioValue.toLowerCase().startsWith("f")) 
						{ 
							
							genderGroup.setSelectedIndex(0, true);
						} 
				    // The same ChoiceGroup is appended for each radio field.
				    this.append(genderGroup); 

			    } 
				// Birth year dropdown is entered as a text field
				else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()) && (adCall.versionStore.profileNames[i].toLowerCase().endsWith("birth".toLowerCase()) || adCall.versionStore.profileNames[i].toLowerCase().startsWith("birth".toLowerCase())))
				{

					// If reading the saved value throws, birthValue keeps whatever it held before.
					try{
						
					 birthValue =  RegistrationData.selectedValues[i];
					 
					}catch(Exception e){
						
						
					}
					if(birthValue==null||birthValue.equals(""))
					{
						// The default is currentYear - 12, a difference of 12, which passes the
						// later check that the difference exceeds 11.
						textFields[i] = new TextField(adCall.versionStore.profileNames[i], "" + (currentYear - 12), RegistrationForm
								.maxSize(adCall.versionStore.profileMaxSizes[i]),constraints);
					}
					else
					{
						textFields[i] = new TextField(adCall.versionStore.profileNames[i], "" + birthValue, RegistrationForm
								.maxSize(adCall.versionStore.profileMaxSizes[i]),constraints);
					}
					
					this.append(textFields[i]);
				}
					 
				 else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()) &&((adCall.versionStore.profileNames[i].toLowerCase().endsWith("birth".toLowerCase()) == false && adCall.versionStore.profileNames[i].toLowerCase().startsWith("birth".toLowerCase())==false))) 
				{
					// Dropdown items come as a '|'-separated string
					 loadOptions(adCall.versionStore.profileOptions[i],i);  

						dropdownLists[i] = new List(adCall.versionStore.profileNames[i],List.IMPLICIT); 
		
						// Fill the list with the parsed items
						for (int j = 0; j < optionLists[i].size(); j++)
			             { 
							dropdownLists[i].append((String) optionLists[i].elementAt(j), null);
			             } 
			            
			        	// The List reports to this form, so SELECT_COMMAND arrives in the
			        	// Displayable commandAction.
			        	dropdownLists[i].setCommandListener(this); 
						
						// Text field showing the chosen dropdown value
						textFields[i] = new TextField(adCall.versionStore.profileNames[i],adCall.versionStore.profileTexts[i], RegistrationForm.maxSize(adCall.versionStore.profileMaxSizes[i]),constraints);
						// Activating the field fires selectCommand into the item commandAction,
						// which opens the List.
						textFields[i].setDefaultCommand(selectCommand); 
						textFields[i].setItemCommandListener(this); 
						this.append(textFields[i]);
						
					}
			
				else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("text".toLowerCase())) 
			    { 
						
						textFields[i] = new TextField(adCall.versionStore.profileNames[i],adCall.versionStore.profileTexts[i], RegistrationForm.maxSize(adCall.versionStore.profileMaxSizes[i]),constraints); 
						this.append(textFields[i]);

			    } 
			} 
        
			// All form items have been created
			this.addCommand(submitCommand); 
			this.addCommand(cancelCommand); 
			this.setCommandListener(this); 
			this.append(adCall.brandLogo); 
		} catch (Exception ex) {}
	    
    } 

    // before the profile update request: clears the last result
    final void reset()
    {
        // Clears the previous outcome and the status list ticker before an update request.
        success = false;
        adCall.statusList.setTicker(null);
    }

    // shows the result of the profile update on the status list
    final void refresh()
    {
        // Reports the outcome as a ticker on the status list.
        adCall.statusList.setTicker(new Ticker(success ? "Profile updated" : "Profile not updated, please try again"));
    }

    /**
     * Reads tokens split on '|' until the tokenizer reports atEnd; empty tokens are dropped, so
     * none reach the List.
     */
    private void loadOptions(String options, int fieldIndex)
    {
		optionTokenizer = new Tokenizer(options);
        while (!optionTokenizer.atEnd)
        {
            String token = optionTokenizer.nextToken('|');
            if (!token.equals(""))
            {
                try
                {
                	optionLists[fieldIndex].addElement(token);
                }
                catch (Exception e)
                {
                }
            }
        }
		
	}

	/**
	 * Scans for the dropdown field whose text field issued selectCommand, shows that field's List,
	 * and records its index. Birth fields are typed dropdown too, but they never get
	 * selectCommand, so they never match.
	 */
	public final void commandAction(Command command, Item item)
    {
        for (int i = 0; i < fieldCount; i++)
		{
			// It is Dropdown List Type
			if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase())) 
			{ 
		          if (command == selectCommand && item == textFields[i])
		          { 
		        	  
		              adCall.display.setCurrent(dropdownLists[i]); 
		              selectedIndex =i;
		          } 
		   	 }
			//It is Text Type
			else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("text".toLowerCase())) 
			{
			}
	        
		}
    }

    private static boolean isValidEmail(String email) {

    	if (email == null || email.length() == 0) {
    	return false;
    	}

    	if (email.indexOf("@")==-1){
    	return false;
    	}

    	if (email.indexOf(" ")!=-1){
    	return false;
    	}

    	int size = email.length();
    	int atIndex = email.indexOf("@");

    	String mailbox = email.substring(0,atIndex);
    	String domain = email.substring(atIndex+1,size);

    	if (mailbox.length()==0 || domain.length()==0){
    		return false;
    	}

    	// The characters on either side of the "@" may not be a dot.
    	char curr = email.charAt(atIndex-1);

    	if (curr == '.'){
    	return false;
    	}

    	curr = email.charAt(atIndex+1);

    	if (curr == '.'){
    	return false;
    	}

    	if (domain.indexOf(".")==-1){
    	return false;
    	}

    	curr = ' ';
    	char prev;

    	// curr starts as a space, so the first character is never counted as a repeated dot.
    	for (int i = 0; i < domain.length(); i++){
    		prev = curr;
    		curr = domain.charAt(i);

    		if (curr == '.' && curr == prev){
    			return false;
    		}
    	}

    	// Rejects a second "@", which would otherwise land inside the domain.
    	if (domain.indexOf("@") != -1){
    	return false;
    	}

    	int nextDot = 0 ;
    	int lastDot=0;

    	// Moves lastDot forward to each later dot; when it ends, lastDot is the index of the
    	// domain's final dot.
    	while (((nextDot = domain.indexOf(".",lastDot+1)) != lastDot) && (nextDot != -1)) {
    	lastDot = nextDot ;
    	}

    	String rootDomain = domain.substring(lastDot+1);

    	if (!(rootDomain.length() > 1) || !(rootDomain.length() < 6)){
    	return false;
    	}

    	curr = ' ';

    	for (int i = 0; i < mailbox.length(); i++){
    		prev = curr;
    		curr = mailbox.charAt(i);

    		if (!((curr >= '0' && curr <= '9') || (curr >= 'A' && curr <= 'Z') || (curr >= 'a' && curr <= 'z') || (curr == '.') || (curr == '-')||(curr == '_'))){
    		return false;
    		}

    		if (curr == '.' && curr == prev){
    			return false;
    		}

    	}

    	return true;

    }

    /**
     * Passes only with more than 3 characters, so 4 is the minimum.
     */
    private static boolean isValidPassword(String password) {

    	if (password.length()>3) {
    	return true;
    	}
    	
    	else {
    	return false;
    	}

    }


    /**
     * Checks fields in order and returns false at the first failure after showing an alert.
     * Otherwise it returns the isValid of the last field that set it, and false when there are no
     * fields. Compulsory flags match "true" case-insensitively.
     */
    private boolean validateInput()
    {
    	
    	boolean isValid = false;
        for (int i = 0; i < fieldCount; i++) 
		{
        	// Required field
        	if(adCall.versionStore.profileCompulsory[i].toLowerCase().equals("true".toLowerCase()))
        	{
        	
     			/* RadioButton	 Validator*/
        		if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("RadioButton".toLowerCase())) 
    		    { 
        			// Stores the first letter of the chosen label.
        			values[i] = genderGroup.getString(genderGroup.getSelectedIndex());
    		        values[i] = values[i].substring(0,1);
    				 if ((values[i].length()) <= 0) 
    				 { 
    					 isValid = false;
    					 adCall.showTimedInfoAlert("Fields can not be left blank. Please fill all the fields.");
    		      	} 
    				else
    				{
    					isValid=true;
    				}

    		    } 
        		
        		
        		//Dropdown Validator
        		else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase())&&(adCall.versionStore.profileNames[i].toLowerCase().endsWith("birth".toLowerCase()) || adCall.versionStore.profileNames[i].toLowerCase().startsWith("birth".toLowerCase()))) 
        		{
        			 // A compulsory birth year must be 4 characters long and parse as an int, with
        			 // currentYear - birthYear from 12 to 99. A difference of 11 fails the age
        			 // rule and 100 fails the year rule.
        			 int len =0;
        			 try
                	 {
        				 
        				 len =  textFields[i].getString().length();
        				 birthYear = Integer.parseInt(textFields[i].getString());
                	 
                	 }
                	 catch (Exception ex)
                	 {
                		adCall.showTimedInfoAlert("Enter proper birth year"); 
                		return false;
                	 }
        			if(len == 4)
        			{
        				if ((currentYear-birthYear)<100)
        				{
        					if((currentYear-birthYear)>11)
        					{
        					isValid = true;
        					values[i]="" + birthYear;
        					}
        					else
        					{
        						isValid = false;
			        			adCall.showTimedInfoAlert("User must be over the age of 12");
			        			return isValid;
        					}
        				}
        				else
        				{
        					isValid = false;
        					adCall.showTimedInfoAlert("Please enter Valid year of birth");
        					return isValid;
        				}
        					
        			}
        			else
        			{
	        			isValid = false;
	        			adCall.showTimedInfoAlert("Please enter Valid year of birth");
	        			return isValid;
        			}
        		} 
        			// A plain if rather than else if; for radio or birth fields it is false, and
        			// the text branch below chains from it.
        			if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()) && ((adCall.versionStore.profileNames[i].toLowerCase().endsWith("birth".toLowerCase()) == false && adCall.versionStore.profileNames[i].toLowerCase().startsWith("birth".toLowerCase())==false)))
        			{	       
		
			            	values[i] = textFields[i].getString();
			            	// An empty string or the literal "null" counts as blank.
			            	if(values[i] == ""||values[i] == null|| values[i].equals("")||values[i].equals("null"))
				     		{
				     			
				     			isValid = false;
				     			adCall.showTimedInfoAlert("Please fill all fields");
				     			return isValid;
	        				}
				     		else
				     		{
				                isValid = true;
				     		}
        			}
        			
        		
        		//Text Field Validator
	     		else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("text".toLowerCase())) 
	     		{
		     		
	     			if (adCall.versionStore.profileModes[i].toLowerCase().equals("email".toLowerCase())){
	     				
	     				emailValid = isValidEmail(textFields[i].getString());
	     				if (emailValid == false)
	        			{
	     					isValid = false;
	     					adCall.showTimedInfoAlert("Please enter valid email id");
	     					return isValid;
	        			}
	    
	        			else
	        			{
	        				values[i] = textFields[i].getString();
	            			
	        			}
	     			
	     			}
	     			// The else of this test covers every text field that is not a password,
	     			// including an email field that just passed, which is re-read and checked for
	     			// blank here.
	     			if (adCall.versionStore.profileModes[i].toLowerCase().equals("password".toLowerCase())){
	     				passwordValid = isValidPassword(textFields[i].getString());
		        		 if (passwordValid == false)
		        			{
		         			
		                		isValid = false;
		                		adCall.showTimedInfoAlert("Password should be minimum 4 character");
		                		return isValid;
		        				
		        			}
		        		else
		        			{
		        				
		        				values[i] = textFields[i].getString();
		        				isValid = true;
		             		}
	     			}
	     			else
	     			{
	     				values[i] = textFields[i].getString();
	     				if(values[i] == ""||values[i] == null|| values[i].equals("")||values[i].equals("null"))
	     				{
	     					
	     					isValid = false;
	     					adCall.showTimedInfoAlert("Please fill all fields");
	     					return isValid;
	    				}
	     				else
	     				{
	     	                isValid = true;
	     				}
    			
	     			}
		        	 
			    }
      		}
			else
			{
				
				/* RadioButton	 Validator*/
        		if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("RadioButton".toLowerCase())) 
    		    { 
        			// An optional radio field is always valid.
        			values[i] = genderGroup.getString(genderGroup.getSelectedIndex());
    		        values[i] = values[i].substring(0,1);
    		        isValid=true;

    		    } 
        		
        		
        		//Dropdown Validator
        		else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase())&&(adCall.versionStore.profileNames[i].toLowerCase().endsWith("birth".toLowerCase()) || adCall.versionStore.profileNames[i].toLowerCase().startsWith("birth".toLowerCase()))) 
        		{
        			
        			// An optional birth field that does not parse is stored as "" and accepted,
        			// with no range check.
        			try
                	 {
                	 
        				birthYear = Integer.parseInt(textFields[i].getString());
                	 
                	 }
                	 catch (Exception ex)
                	 {
                		values[i] = "";
                		isValid = true;
                		continue;
                	 }
        			
        			isValid = true;
        			values[i] = "" + birthYear;
        			
        		} 
        		else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()))
        			values[i] = textFields[i].getString();
        		
        		//Text Field Validator
	     		if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("text".toLowerCase())) 
	     		{
		     		
	     			if (adCall.versionStore.profileModes[i].toLowerCase().equals("email".toLowerCase())){
			        	
	     				values[i] = textFields[i].getString();
	     				if(!(values[i] == ""||values[i] == null|| values[i].equals("")||values[i].equals("null")))
	     				{
		     				emailValid = isValidEmail(textFields[i].getString());
		     				if (emailValid == false)
		        			{
		     					isValid = false;
		     					adCall.showTimedInfoAlert("Please enter valid email id");
		     					return isValid;
		        			}
	     				}
	     			}
	     			
	     			if (adCall.versionStore.profileModes[i].toLowerCase().equals("password".toLowerCase())){
	     				values[i] = textFields[i].getString();
	     				if(!(values[i] == ""||values[i] == null|| values[i].equals("")||values[i].equals("null")))
	     				{
		     				passwordValid = isValidPassword(textFields[i].getString());
			        		 if (passwordValid == false)
			        			{
			         			
			                		isValid = false;
			                		adCall.showTimedInfoAlert("Password should be minimum 4 character");
			                		return isValid;
			        				
			        			}
		        			else
		        			{
		        				isValid=true;
		        			}
	     				}
	     				else
	     				{
	     					isValid=true;
	     				}
	     				
	     			}
	     			else
	     			{
	     				values[i] = textFields[i].getString();
	     				isValid=true;
	     			}
		        	 
			   }
        		
			}
      		
      	
		}
        return isValid;	
    }	

    /**
     * Handles the pop-up List and the form's own commands.
     */
    public final void commandAction(Command command, Displayable screen) 
    { 
    	
        if (command == List.SELECT_COMMAND) 
		{ 
			// The type is lower-cased and compared with "dropdown"; the chosen item is copied into
			// the matching text field and the form is shown again.
			if (adCall.versionStore.profileFieldTypes[selectedIndex].toLowerCase().equals("dropdown")) 
			{ 
				String choice = dropdownLists[selectedIndex].getString(dropdownLists[selectedIndex].getSelectedIndex()); 
				textFields[selectedIndex].setString(choice);
				adCall.display.setCurrent(this);  
			} 
		}
        else if (command ==submitCommand)
        {
        	
         	boolean isFormValid = validateInput();
         	if(isFormValid)
            {
             		try 
             		{ 
             		     // A new entries array sized to fieldCount is made on each submit; blank
             		     // or "null" values are stored as "".
             		     adCall.settings.profileEntryCount = fieldCount;
             		     try
             		     {
             		         adCall.settings.profileEntries = new String[adCall.settings.profileEntryCount];
             		     }
             		     catch (Exception e)
             		     {
             		     }
                  	     for (int k = 0; k < adCall.settings.profileEntryCount; k++)
                  	 	 {
                  	             if((values[k] == ""||values[k] == null|| values[k].equals("")||values[k].equals("null")))
                  	             {
                  	                   values[k] = "";
                  	             }
                  	             try
                  	             {
                  	                   adCall.settings.profileEntries[k] = values[k];
                  	             }
                  	             catch (Exception e)
                  	             {
                  	             }
                  	 	 }

                  	     // A failure while saving is caught silently, and the handler below is
                  	     // still called.
                  	     adCall.settings.saveToStore();
            
             		} catch (Exception ex) 
             		{ 
             		}
             	
             		// Runs only when validation passed, whether or not saving succeeded.
             		adCall.StatusregistrationFormHadler();
             			
            }
        	
        }
        else if (command ==cancelCommand)
        {
        		adCall.display.setCurrent(adCall.statusList);
        		// Cancel returns to the status list and clears the request worker's page name.
        		adCall.requestWorker.pageName="";

        }
	} 
}
