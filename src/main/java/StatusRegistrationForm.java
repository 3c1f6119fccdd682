import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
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
    private String radioValue;
    private String birthValue;
    private DateField dob;
    private TextField[] Fields;
    private String[] myValues;
    private List[] myLists;
    private Vector[] listItems;
    private Tokenizer tokens;
    private int x;
    private int current_year;
    private int birth_year;
    private ChoiceGroup sex;
    private int x_list;
    private boolean isValidemail;
    private boolean isValidPswd;
    private String scrollingText; 
    private Ticker ticker; 
    boolean success;

    public StatusRegistrationForm(mAdCall parent) 
    {
        super("Status Registration Form");
    	Font f = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    	
     	TextField username = new TextField("USER NAME", "",50,TextField.ANY);
     	TextField password= new TextField("PASSWORD", "", 10, TextField.PASSWORD);
     	
        selectCommand = new Command("Select", Command.OK, 0);
        submitCommand = new Command("Submit", Command.OK, 0);
        cancelCommand = new Command("Cancel", Command.CANCEL, 0);
        
        radioValue = "";
        birthValue = "";
        dob = new DateField("Dob:", DateField.DATE,TimeZone.getDefault());
        birth_year = 0;
        scrollingText = "This text keeps scrolling until the demo stops...";
        ticker = new Ticker(scrollingText);
        sex =new ChoiceGroup ("SEX", 1, new String []{"Female", "Male"}, null);
        x_list = 0;
        isValidemail = false;
        isValidPswd = false;
        adCall = parent;
 		
		x = adCall.versionStore.profileFieldCount;
		Fields = new TextField[x];
		myLists = new List[x];
		listItems = new Vector[x];
		myValues = new String[x];
		for (int i = 0; i < listItems.length; i++){
			listItems[i] = new Vector();
		}
     
		 try 
	     { 
			Date current = new Date(); 		
			dob.setDate(current); 
			
			Date birth = (Date) dob.getDate(); 
		   	java.util.Calendar cal = Calendar.getInstance(); 
		   	cal.setTime(birth); 
		   	current_year =cal.get(Calendar.YEAR); 
		   	birth_year =cal.get(Calendar.YEAR); 
			
			ticker = new Ticker(adCall.versionStore.tickerName);
			this.setTicker(ticker);
		 
			this.append(adCall.operatorLogo);
		 
			for (int i = 0; i < x; i++) {
			 
				int Constraints = 0 ;
				if (adCall.versionStore.profileModes[i].toLowerCase().equals("UNEDITABLE".toLowerCase()))
				{
					 Constraints = TextField.UNEDITABLE ;
				}
				
				else if (adCall.versionStore.profileModes[i].toLowerCase().equals("PASSWORD".toLowerCase()))
				{
					Constraints = TextField.PASSWORD ;
				}
				
				else if (adCall.versionStore.profileModes[i].toLowerCase().equals("NUMERIC".toLowerCase()))
				{
					Constraints = TextField.NUMERIC ;
				}
				
				else if (adCall.versionStore.profileModes[i].toLowerCase().equals("EMAILADDR".toLowerCase()))
				{
					Constraints = TextField.EMAILADDR;
				}
				//custom field
				else
				{
					Constraints = TextField.ANY;
				}
				
				// Radio button: sex selection, preselected from the saved value
				if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("RadioButton".toLowerCase())) 
			    { 
						
						radioValue = RegistrationData.selectedValues[i];
						if (radioValue == null) radioValue = "";
						if (radioValue.toLowerCase().startsWith("m")) 
						{ 
							sex.setSelectedIndex(1, true);
							
						} 
						else if (radioValue.toLowerCase().startsWith("f")) 
						{ 
							
							sex.setSelectedIndex(0, true);
						} 
				    this.append(sex); 

			    } 
				// Birth year dropdown is entered as a text field
				else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()) && (adCall.versionStore.profileNames[i].toLowerCase().endsWith("birth".toLowerCase()) || adCall.versionStore.profileNames[i].toLowerCase().startsWith("birth".toLowerCase())))
				{

					try{
						
					 birthValue =  RegistrationData.selectedValues[i];
					 
					}catch(Exception e){
						
						
					}
					if(birthValue==null||birthValue.equals(""))
					{
						Fields[i] = (new TextField(adCall.versionStore.profileNames[i], "" + (current_year - 12), RegistrationForm
								.maxSize(adCall.versionStore.profileMaxSizes[i]),Constraints));
					}
					else
					{
						Fields[i] = (new TextField(adCall.versionStore.profileNames[i], "" + birthValue, RegistrationForm
								.maxSize(adCall.versionStore.profileMaxSizes[i]),Constraints));
					}
					
					this.append(Fields[i]);
				}
					 
				 else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()) &&((adCall.versionStore.profileNames[i].toLowerCase().endsWith("birth".toLowerCase()) == false && adCall.versionStore.profileNames[i].toLowerCase().startsWith("birth".toLowerCase())==false))) 
				{
					// Dropdown items come as a '|'-separated string
					 loadDropdownItems(adCall.versionStore.profileOptions[i],i);  

						myLists[i] = new List(adCall.versionStore.profileNames[i],List.IMPLICIT); 
		
						// Fill the list with the parsed items
						for (int j = 0; j < listItems[i].size(); j++)
			             { 
							myLists[i].append((String) listItems[i].elementAt(j), null);
			             } 
			            
			        	myLists[i].setCommandListener(this); 
						
						// Text field showing the chosen dropdown value
						Fields[i] = (new TextField(adCall.versionStore.profileNames[i],adCall.versionStore.profileTexts[i], RegistrationForm.maxSize(adCall.versionStore.profileMaxSizes[i]),Constraints));
						Fields[i].setDefaultCommand(selectCommand); 
						Fields[i].setItemCommandListener(this); 
						this.append(Fields[i]);
						
					}
			
				else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("text".toLowerCase())) 
			    { 
						
						Fields[i] = (new TextField(adCall.versionStore.profileNames[i],adCall.versionStore.profileTexts[i], RegistrationForm.maxSize(adCall.versionStore.profileMaxSizes[i]),Constraints)); 
						this.append(Fields[i]);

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
        success = false;
        adCall.statusList.setTicker(null);
    }

    // shows the result of the profile update on the status list
    final void refresh()
    {
        adCall.statusList.setTicker(new Ticker(success ? "Profile updated" : "Profile not updated, please try again"));
    }

    private void loadDropdownItems(String extraItem, int count)
    {
		tokens = new Tokenizer(extraItem);
        while (!tokens.atEnd)
        {
            String resp = tokens.nextToken('|');
            if (!resp.equals(""))
            {
                try
                {
                	listItems[count].addElement(resp);
                }
                catch (Exception e)
                {
                }
            }
        }
		
	}

	public final void commandAction(Command c, Item eItem)
    {
        int i = 0;
        for (i = 0; i < x; i++)
		{
			// It is Dropdown List Type
			if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase())) 
			{ 
		          if (c == selectCommand && eItem == Fields[i])
		          { 
		        	  
		              adCall.display.setCurrent(myLists[i]); 
		              x_list =i;
		          } 
		   	 }
			//It is Text Type
			else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("text".toLowerCase())) 
			{
			}
	        
		}
    }

    private static boolean isValidEmail(String str) {

    	if (str == null || str.length() == 0) {
    	return false;
    	}

    	if (str.indexOf("@")==-1){
    	return false;
    	}

    	if (str.indexOf(" ")!=-1){
    	return false;
    	}

    	int len = str.length();
    	int strAt = str.indexOf("@");

    	String sub = str.substring(0,strAt);
    	String chk = str.substring(strAt+1,len);

    	if (sub.length()==0 || chk.length()==0){
    		return false;
    	}

    	char temp = str.charAt(strAt-1);

    	if (temp == '.'){
    	return false;
    	}

    	temp = str.charAt(strAt+1);

    	if (temp == '.'){
    	return false;
    	}

    	if (chk.indexOf(".")==-1){
    	return false;
    	}

    	temp = ' ';
    	char previousTemp;

    	for (int i = 0; i < chk.length(); i++){
    		previousTemp = temp;
    		temp = chk.charAt(i);

    		if (temp == '.' && temp == previousTemp){
    			return false;
    		}
    	}

    	if (chk.indexOf("@") != -1){
    	return false;
    	}

    	int dotAt = 0 ;
    	int Old_dotAt=0;

    	while (((dotAt = chk.indexOf(".",Old_dotAt+1)) != Old_dotAt) && (dotAt != -1)) {
    	Old_dotAt = dotAt ;
    	}

    	String DotWord = chk.substring(Old_dotAt+1);

    	if (!(DotWord.length() > 1) || !(DotWord.length() < 6)){
    	return false;
    	}

    	temp = ' ';

    	String sub1 = sub;

    	for (int i = 0; i < sub1.length(); i++){
    		previousTemp = temp;
    		temp = sub1.charAt(i);

    		if (!((temp >= '0' && temp <= '9') || (temp >= 'A' && temp <= 'Z') || (temp >= 'a' && temp <= 'z') || (temp == '.') || (temp == '-')||(temp == '_'))){
    		return false;
    		}

    		if (temp == '.' && temp == previousTemp){
    			return false;
    		}

    	}

    	return true;

    }

    private static boolean hasMinimumLength(String strword) {

    	if (strword.length()>3) {
    	return true;
    	}
    	
    	else {
    	return false;
    	}

    }


    private boolean validateForm()
    {
    	
    	boolean isValid = false;
        for (int i = 0; i < x; i++) 
		{
        	// Required field
        	if(adCall.versionStore.profileCompulsory[i].toLowerCase().equals("true".toLowerCase()))
        	{
        	
     			/* RadioButton	 Validator*/
        		if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("RadioButton".toLowerCase())) 
    		    { 
        			myValues[i] = sex.getString(sex.getSelectedIndex());
    		        myValues[i] = myValues[i].substring(0,1);
    				 if ((myValues[i].length()) <= 0) 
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
        			 int value =0;
        			 try
                	 {
        				 
        				 value =  Fields[i].getString().length();
        				 birth_year = Integer.parseInt(Fields[i].getString());
                	 
                	 }
                	 catch (Exception ex)
                	 {
                		adCall.showTimedInfoAlert("Enter proper birth year"); 
                		return false;
                	 }
        			if(value == 4)
        			{
        				if ((current_year-birth_year)<100)
        				{
        					if((current_year-birth_year)>11)
        					{
        					isValid = true;
        					myValues[i]="" + birth_year;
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
        			if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()) && ((adCall.versionStore.profileNames[i].toLowerCase().endsWith("birth".toLowerCase()) == false && adCall.versionStore.profileNames[i].toLowerCase().startsWith("birth".toLowerCase())==false)))
        			{	       
		
			            	myValues[i] = Fields[i].getString();
			            	if(myValues[i] == ""||myValues[i] == null|| myValues[i].equals("")||myValues[i].equals("null"))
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
	     				
	     				isValidemail = isValidEmail(Fields[i].getString());
	     				if (isValidemail == false)
	        			{
	     					isValid = false;
	     					adCall.showTimedInfoAlert("Please enter valid email id");
	     					return isValid;
	        			}
	    
	        			else
	        			{
	        				myValues[i] = Fields[i].getString();
	            			
	        			}
	     			
	     			}
	     			if (adCall.versionStore.profileModes[i].toLowerCase().equals("password".toLowerCase())){
	     				isValidPswd = hasMinimumLength(Fields[i].getString());
		        		 if (isValidPswd == false)
		        			{
		         			
		                		isValid = false;
		                		adCall.showTimedInfoAlert("Password should be minimum 4 character");
		                		return isValid;
		        				
		        			}
		        		else
		        			{
		        				
		        				myValues[i] = Fields[i].getString();
		        				isValid = true;
		             		}
	     			}
	     			else
	     			{
	     				myValues[i] = Fields[i].getString();
	     				if(myValues[i] == ""||myValues[i] == null|| myValues[i].equals("")||myValues[i].equals("null"))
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
        			myValues[i] = sex.getString(sex.getSelectedIndex());
    		        myValues[i] = myValues[i].substring(0,1);
    		        isValid=true;

    		    } 
        		
        		
        		//Dropdown Validator
        		else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase())&&(adCall.versionStore.profileNames[i].toLowerCase().endsWith("birth".toLowerCase()) || adCall.versionStore.profileNames[i].toLowerCase().startsWith("birth".toLowerCase()))) 
        		{
        			
        			try
                	 {
                	 
        				birth_year = Integer.parseInt(Fields[i].getString());
                	 
                	 }
                	 catch (Exception ex)
                	 {
                		myValues[i] = "";
                		isValid = true;
                		continue;
                	 }
        			
        			isValid = true;
        			myValues[i] = "" + birth_year;
        			
        		} 
        		else if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()))
        			myValues[i] = Fields[i].getString();
        		
        		//Text Field Validator
	     		if (adCall.versionStore.profileFieldTypes[i].toLowerCase().equals("text".toLowerCase())) 
	     		{
		     		
	     			if (adCall.versionStore.profileModes[i].toLowerCase().equals("email".toLowerCase())){
			        	
	     				myValues[i] = Fields[i].getString();
	     				if(!(myValues[i] == ""||myValues[i] == null|| myValues[i].equals("")||myValues[i].equals("null")))
	     				{
		     				isValidemail = isValidEmail(Fields[i].getString());
		     				if (isValidemail == false)
		        			{
		     					isValid = false;
		     					adCall.showTimedInfoAlert("Please enter valid email id");
		     					return isValid;
		        			}
	     				}
	     			}
	     			
	     			if (adCall.versionStore.profileModes[i].toLowerCase().equals("password".toLowerCase())){
	     				myValues[i] = Fields[i].getString();
	     				if(!(myValues[i] == ""||myValues[i] == null|| myValues[i].equals("")||myValues[i].equals("null")))
	     				{
		     				isValidPswd = hasMinimumLength(Fields[i].getString());
			        		 if (isValidPswd == false)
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
	     				myValues[i] = Fields[i].getString();
	     				isValid=true;
	     			}
		        	 
			   }
        		
			}
      		
      	
		}
        return isValid;	
    }	

    public final void commandAction(Command c, Displayable d) 
    { 
    	
        if (c == List.SELECT_COMMAND) 
		{ 
			if (adCall.versionStore.profileFieldTypes[x_list].toLowerCase().equals("dropdown")) 
			{ 
				String returnstr = myLists[x_list].getString(myLists[x_list].getSelectedIndex()); 
				Fields[x_list].setString(returnstr);
				adCall.display.setCurrent(this);  
			} 
		}
        else if (c ==submitCommand)
        {
        	boolean val;
        	
         	val = validateForm();
         	if(val)
            {
             		try 
             		{ 
             		     int k;
             		     adCall.settings.profileEntryCount = x;
             		     try
             		     {
             		         adCall.settings.profileEntries = new String[adCall.settings.profileEntryCount];
             		     }
             		     catch (Exception e)
             		     {
             		     }
                  	     for (k = 0; k < adCall.settings.profileEntryCount; k++)
                  	 	 {
                  	             if((myValues[k] == ""||myValues[k] == null|| myValues[k].equals("")||myValues[k].equals("null")))
                  	             {
                  	                   myValues[k] = "";
                  	             }
                  	             try
                  	             {
                  	                   adCall.settings.profileEntries[k] = myValues[k];
                  	             }
                  	             catch (Exception e)
                  	             {
                  	             }
                  	 	 }

                  	     adCall.settings.saveToStore();
            
             		} catch (Exception barf) 
             		{ 
             		}
             	
             		adCall.StatusregistrationFormHadler();
             			
            }
        	
        }
        else if (c ==cancelCommand)
        {
        		adCall.display.setCurrent(adCall.statusList);
        		adCall.requestWorker.statusName="";

        }
	} 
}
