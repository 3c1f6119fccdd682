/*
 * Loads an application configuration from an XML byte array into string fields, two number lists
 * and arrays of registration and status entries, then exposes part of it through getters and
 * boolean checks. parse hands the bytes to DocumentHandler, walks three levels of nested elements
 * below the root element it returns, and sends each element found at the third level to the field
 * its case-insensitive name selects. Registration and status entries are built from several
 * sibling elements: descriptor tags are staged in scratch fields, and a closing value or text tag
 * copies them into the next array slot, so within one entry the descriptor tags must come before
 * that closing tag. parse never clears anything first, so a later document overwrites only the
 * values it names and appends to the number lists. formatTermsConditions and the is/get methods
 * read whatever state parse left behind.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Holds one configuration snapshot as raw strings; only the boolean checks interpret any of them,
 * so numeric values such as counts and reschedule minutes stay unparsed text here.
 */
public final class MadcallConfig {
	/**
	 * Set from latest_version and latest_version_download_url; each stays "" until a document
	 * supplies it and falls back to "" when textAt(0) throws for that element.
	 */
	private String        latestVersion             = "";
	private String        latestVersionDownloadUrl    = "";
    String                lastMadcallUpdateTime     = "";
    /**
     * Defaults to "TRUE", so isMadcallEnable reports true before any configuration is parsed; a
     * madcall_enable element whose text cannot be read sets it to "", which reads as false.
     */
    private String        madcallEnable             = "TRUE";  
    /**
     * Same rule as madcallEnable: true by default, false once intro_enable is present but
     * unreadable.
     */
    private String        introEnable               = "TRUE";
    /**
     * Each list_of_blacklisted_number_series_for_madcalls element appends one String in document
     * order; nothing in this class removes entries, so parsing the same document twice leaves
     * every series in the list twice.
     */
    private Vector        blacklistedNumberSeries;
    /**
     * Filled the same way from list_of_whitelisted_number elements, one String per element,
     * accumulating across parse calls.
     */
    private Vector        whitelistedNumbers;
    String                mdn                       = "";
    /**
     * Starts as "TRUE", so isDisplayAlertOnImpressionFailed is true unless a document sends
     * another value or an unreadable element resets it to "".
     */
    private String        displayAlertOnImpressionFailed  = "TRUE";
    String                msgForImpressionFailed          = "";
    /**
     * Intro video related parameters
     */
    String                lastIntroVideoUpdateTime  = "";
    /**
     * URLs are stored exactly as received, untrimmed; each becomes "" when its element has no
     * readable text.
     */
    String                introVideoUrl             = "";
    String                adMetaDataUrl             = "";
    String                impressionInsertUrl       = "";
    String                impressionBookedUrl       = "";
    String                deactivationOfDndUrl      = "";
    String                barredUrl                 = "";
    /**
     * Kept as text; a caller converting it to a number has to cope with "" both before the first
     * parse and after an unreadable element.
     */
    String                numberOfMisuseAllowed     = "";
    /**
     * Both default to "", so isDndRegistered and isBarredUser are false until a document sends a
     * value equal to TRUE ignoring case.
     */
    private String dndRegistered = ""; 
    private String barredUser = ""; 
	/**
	 * WARNING, ERROR MESSAGES, INLINE ALERT MESSAGES
	 */
    String                msgConnectionFailure                      = "";
    /**
     * Message texts are copied verbatim from their elements and default to "" when absent or
     * unreadable.
     */
    String                ifDndMessage                              = "";
    String                ifBarredMessage                           = "";
    String                barredWarningMessage                      = "";
    String                mdnNotFoundMessage                        = "";
    String                adSyncFailedMessage                       = "";
    String                adInventoryNotAvailableMessage                       = "";
    String                newAppVersionAvailableMessage             = "";
    String                numberValidationMessage                   = "";
    String                videoPlayErrorMessage                     = "";
    String outgoingCallsBlockedMessage = "";
    String memoryFullMessage = "";
    /**
     * Kept as text like the other numeric settings; "" means no value was received or it could not
     * be read.
     */
    String freeCallNotAvailableInTimeSlotMessage = ""; 
    String numberOfRetryForAdSync = "";
    String termsConditionUpdateDate = "";
    private String madcallsTermsConditions = "";
    String lastRegUpdateTime = "";

	/**
	 * Scratch values for the registration entry being assembled: each reg_* tag overwrites one of
	 * them, and reg_value copies all eight into regItems. They are not cleared after a copy, so a
	 * tag left out of the next entry silently inherits the previous entry's value.
	 */
	private String   regName  = ""; //name
	private String   regField = ""; //field
	private String   regMode  = "";  
	private String   regOption = "";
	private String   regText ="";
	private String   regCompulsory ="";
	private String   regMaxSize = "";
	private String   regValue = "";
   	/**
   	 * Sized by the latest reg_item count; slots are filled in reg_value order from regIndex, and a
   	 * slot stays null when fewer reg_value elements arrive than the count announced.
   	 */
   	RegistrationField[]  regItems;

   	
	/**
	 * Scratch values for status registration entries, staged by the status_reg_* tags and
	 * committed by status_reg_value through RegistrationField.set, following the same
	 * inherit-if-omitted rule as the reg_* fields.
	 */
	private String   statusRegName  = ""; //name
	private String   statusRegField = ""; //field
	private String   statusRegMode  = "";  
	private String   statusRegOption = "";
	private String   statusRegText ="";
	private String   statusRegCompulsory ="";
	private String   statusRegMaxSize = "";
	private String   statusRegValue = "";
	private RegistrationField[]  statusRegItems;
	/**
	 * Next slot in statusRegItems; it wraps to 0 only when it equals statusRegItemCount and
	 * otherwise keeps its value across status_reg_item tags and across parse calls.
	 */
	private int statusRegIndex = 0 ;
	private int statusRegItemCount = 0;
	
	String tickerName = "";

	/**
	 * Next slot in regItems; reg_item resizes the array without resetting it, so it is reset only
	 * by the equality wrap inside the reg_value branch and carries over between parse calls.
	 */
	private int regIndex = 0;
	private int statusIndex = 0 ;
	/**
	 * Announced number of registration entries; it drives the wrap of regIndex, and a failed
	 * reg_item parse sets it to 0.
	 */
	int regItemCount = 0;
	private int statusItemCount = 0;
	/**
	 * Reschedule delays in minutes, kept as text: "30" and "180" apply until a document supplies a
	 * value, but an unreadable element replaces them with "", which a caller parsing them as
	 * integers has to handle.
	 */
	String connectionTimeoutRescheduleTimeInMinute = "30";
	String adInventoryNotAvailableRescheduleTimeInMinute = "180";
	/**
	 * Scratch values for the status entry being assembled; status_text commits them together with
	 * its own text, and they persist into the next entry when not re-sent.
	 */
	private String   statusHidden  = "";
	private String   statusName = ""; 
	private String   statusType = "";  
	private String   statusText = "";
	/**
	 * Created by status_item with statusItemCount slots; each status_text fills the slot at
	 * statusIndex.
	 */
	private StatusItem[]  statusItems;
	/**
	 * Stored as received from reg_edit_url and reg_status, "" when unreadable.
	 */
	String regEditUrl           = "";	
	String regStatus = "";
	String configCallingDateTime = "";
	/**
	 * Defaults to "N" and is restored to "N", not "", when counter_detail_flag cannot be read.
	 */
	String counterDetailFlag = "N";
    /**
     * Replaced on each formatTermsConditions call; it tracks the read position within the terms
     * text.
     */
    private Tokenizer             tokenizer;
    /**
     * Counts non-empty paragraphs over every formatTermsConditions call; nothing resets it, so a
     * second call adds to the first call's total.
     */
    private int                   tokenCount  = 0;
    /**
     * Creates both number lists up front because the list branches in parse call addElement on
     * them directly.
     */
    MadcallConfig(mAdCall parent) {
    	whitelistedNumbers = new Vector();
    	blacklistedNumberSeries = new Vector();
    }
    
    /**
     * Parses one configuration document and updates only the fields whose elements appear in it.
     * Each element is handled on its own: an unreadable value resets that field to its fallback,
     * and any other failure inside a branch is printed and skipped, so the rest of the document is
     * still applied.
     */
    public final void parse(byte[] xmlData) {
        DocumentHandler   handler  = new DocumentHandler();
        ElementNode       root     = null;
        
        /**
         * Parse XML
         */
        try {
            // InputStreamReader without a charset argument decodes with the platform default
            // encoding, so how non-ASCII message text is read depends on the device's default.
            ByteArrayInputStream   bais = new ByteArrayInputStream(xmlData);
            InputStreamReader     isr   = new InputStreamReader(bais);
            handler.parse(new CallContext(isr));
        }
        catch(IOException ioe) {
            // When handler.parse throws IOException the method returns before reading any element,
            // so the previous configuration stays fully in place.
            System.out.println("XML Parsing Error: " + ioe);
            ioe.printStackTrace();
            return;
        }
        
        // node type 4 marks a nested element
        int size = (root = handler.getRootElement()).size();
        // Only great-grandchildren of the root element are matched by name: the first loop takes
        // nested children of the root, the second their nested children, and the third the items
        // themselves, so a tag placed one level higher or lower is ignored.
        for (int i = 0; i < size; i++) {
            if (root.typeAt(i) == 4) {
                ElementNode responseElement = root.elementAt(i);
                int responseSize = responseElement.size();
                for (int j = 0; j < responseSize; j++) {
                    if (responseElement.typeAt(j) == 4) {
                        ElementNode configElement = responseElement.elementAt(j);
                        int configSize = configElement.size();
                        for (int k = 0; k < configSize; k++) {
                            if (configElement.typeAt(k) == 4) {
                            	ElementNode xmlItem = configElement.elementAt(k);
                            	String itemName = xmlItem.getName();
                            	
                                // Any exception escaping one item's branch lands in the catch
                                // below, which prints it with the element name; the loop then
                                // continues with the next item.
                                try {
	                            	// Names are compared after trimming the element name and
	                            	// upper-casing both sides, so <LATEST_VERSION> or <
	                            	// latest_version > padded names match; an element whose name
	                            	// matches no branch is ignored. In every branch textAt(0)
	                            	// supplies the value, and a throw from it selects the fallback
	                            	// in the catch.
	                            	if(itemName.trim().toUpperCase().equals("latest_version".trim().toUpperCase())) {
		
	                            		try{
	                            			latestVersion = xmlItem.textAt(0);
	                            		} catch(Exception ee) {
	                            			latestVersion = "";
	                            		}
	                            	}
	                            	else if(itemName.trim().toUpperCase().equals("latest_version_download_url".trim().toUpperCase())) {
		
	                            		try{
	                            			latestVersionDownloadUrl = xmlItem.textAt(0);
	                            		} catch(Exception ee) {
	                            			latestVersionDownloadUrl = "";
	                            		}
	                            	}
	                            	else if(itemName.trim().toUpperCase().equals("last_madcall_update_time".trim().toUpperCase())) {
		
	                            		try{
	                            			lastMadcallUpdateTime = xmlItem.textAt(0);
	                            		} catch(Exception ee) {
	                            			lastMadcallUpdateTime = "";
	                            		}
	                            	}
	                            	else if(itemName.trim().toUpperCase().equals("last_reg_update_time".trim().toUpperCase())) {
		
	                            		try{
	                            			lastRegUpdateTime = xmlItem.textAt(0);
	                            		} catch(Exception ee) {
	                            			lastRegUpdateTime = "";
	                            		}
	                            	}
	                            	else if(itemName.trim().toUpperCase().equals("madcall_enable".trim().toUpperCase())) {
		
	                            		try{
	                            			madcallEnable = xmlItem.textAt(0);
	                            		} catch(Exception ee) {
	                            			madcallEnable = "";
	                            		}
	                            	}
                                    else if(itemName.trim().toUpperCase().equals("intro_enable".trim().toUpperCase())) {

                                        try{
                                                introEnable = xmlItem.textAt(0);
                                        } catch(Exception ee) {
                                                introEnable = "";
                                        }
                                    }
                                    else if(itemName.trim().toUpperCase().equals("list_of_blacklisted_number_series_for_madcalls".trim().toUpperCase())) {
                                            
                                            try{
                                            	// A throw from textAt(0) adds nothing to the list,
                                            	// so an unreadable element leaves no empty entry
                                            	// behind.
                                            	blacklistedNumberSeries.addElement(xmlItem.textAt(0));
                                            } catch(Exception ee) {
                                            }
                                    }else if(itemName.trim().toUpperCase().equals("list_of_whitelisted_number".trim().toUpperCase())) {
                                        try{
                                        	   	
                                        	// Appends rather than replaces, so the list grows by
                                        	// one String per matching element.
                                        	whitelistedNumbers.addElement(xmlItem.textAt(0));
                                     
                                        } catch(Exception ee) {
                                        }
                                    }else if(itemName.trim().toUpperCase().equals("mdn".trim().toUpperCase())) {

                                            try{
                                                    // Taken verbatim; no trimming or digit check happens
                                                    // here.
                                                    mdn = xmlItem.textAt(0);
                                            } catch(Exception ee) {
                                                    mdn = "";
                                            }
                                    }
                                    else if(itemName.trim().toUpperCase().equals("welcome_screen_update_time".trim().toUpperCase())) {

                                            try{
                                                xmlItem.textAt(0);
                                            } catch(Exception ee) {
                                                    
                                            }
                                    }
                                    else if(itemName.trim().toUpperCase().equals("welcome_message".trim().toUpperCase())) {

                                            try{
                                                xmlItem.textAt(0);
                                            } catch(Exception ee) {
                                                     
                                            }
                                    }else if(itemName.trim().toUpperCase().equals("display_alert_on_impression_failed".trim().toUpperCase())) {

                                            try{
                                                    // Any text other than TRUE ignoring case, including
                                                    // "", makes isDisplayAlertOnImpressionFailed return
                                                    // false.
                                                    displayAlertOnImpressionFailed = xmlItem.textAt(0);
                                            } catch(Exception ee) {
                                            	displayAlertOnImpressionFailed = "";
                                            }
                                    } else if(itemName.trim().toUpperCase().equals("msg_for_impression_failed".trim().toUpperCase())) {

                                            try{
                                                    msgForImpressionFailed = xmlItem.textAt(0);
                                            } catch(Exception ee) {
                                                    msgForImpressionFailed = "";
                                            }		
                                    }
                                    /**
                                     * Intro Video
                                     */
                                    else if(itemName.trim().toUpperCase().equals("last_intro_video_update_time".trim().toUpperCase())) {

	                                    try{
	                                    		lastIntroVideoUpdateTime = xmlItem.textAt(0);
	                                    } catch(Exception ee) {
	                                    		lastIntroVideoUpdateTime = "";
	                                    }
                                    }
	                                else if(itemName.trim().toUpperCase().equals("intro_video_url".trim().toUpperCase())) {
	
	                                   try{
	                                        introVideoUrl = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        introVideoUrl = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("reg_edit_url".trim().toUpperCase())) {

	                                   try{
	                                        regEditUrl = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        regEditUrl = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("reg_status".trim().toUpperCase())) {


	                                   try{
	                                        regStatus = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        regStatus = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("ad_meta_data_url".trim().toUpperCase())) {

	                                   try{
	                                        adMetaDataUrl = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        adMetaDataUrl = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("impression_insert_url".trim().toUpperCase())) {

	                                   try{
	                                        impressionInsertUrl = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        impressionInsertUrl = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("impression_booked_url".trim().toUpperCase())) {

	                                   try{
	                                        impressionBookedUrl = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        impressionBookedUrl = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("deactivation_of_dnd_url".trim().toUpperCase())) {

	                                	try{
	                                		deactivationOfDndUrl = xmlItem.textAt(0);
	                                	} catch(Exception ee) {
	                                		deactivationOfDndUrl = "";
	                                	}
	                                }
	                                else if(itemName.trim().toUpperCase().equals("barred_url".trim().toUpperCase())) {

	                                   try{
	                                        barredUrl = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        barredUrl = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("number_of_misuse_allowed".trim().toUpperCase())) {

	                                   try{
	                                        // Stored as text; no numeric check is made.
	                                        numberOfMisuseAllowed = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        numberOfMisuseAllowed = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("dnd_registered".trim().toUpperCase())) {

	                                   try{
	                                        // Interpreted later by isDndRegistered, which accepts
	                                        // only TRUE ignoring case.
	                                        dndRegistered = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        dndRegistered = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("barred_user".trim().toUpperCase())) {

	                                   try{
	                                       // Interpreted later by isBarredUser with the same
	                                       // TRUE-ignoring-case rule.
	                                       barredUser = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                       barredUser = "";
	                                   }
	                                }                                
	                                /**
	                                 * WARNING, ERROR MESSAGES, INLINE ALERT MESSAGES
	                                 */
	                                else if(itemName.trim().toUpperCase().equals("Msg_connection_failure".trim().toUpperCase())) {

	                                   try{
	                                        msgConnectionFailure = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        msgConnectionFailure = "";
	                                   }
	                                }	                                
	                                else if(itemName.trim().toUpperCase().equals("if_dnd_message".trim().toUpperCase())) {

	                                   try{
	                                        ifDndMessage = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        ifDndMessage = "";
	                                   }
	                                } 
	                                else if(itemName.trim().toUpperCase().equals("if_barred_message".trim().toUpperCase())) {

	                                   try{
	                                        ifBarredMessage = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        ifBarredMessage = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("barraed_warning_message".trim().toUpperCase())) {

	                                   try{
	                                        barredWarningMessage = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        barredWarningMessage = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("mdn_not_found_message".trim().toUpperCase())) {

	                                   try{
	                                        mdnNotFoundMessage = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        mdnNotFoundMessage = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("ad_sync_failed_message".trim().toUpperCase())) {

	                                   try{
	                                        adSyncFailedMessage = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        adSyncFailedMessage = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("ad_inventory_not_available_message".trim().toUpperCase())) {

	                                   try{
	                                        adInventoryNotAvailableMessage = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        adInventoryNotAvailableMessage = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("new_app_version_available_message".trim().toUpperCase())) {

	                                   try{
	                                        newAppVersionAvailableMessage = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        newAppVersionAvailableMessage = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("number_validation_message".trim().toUpperCase())) {

	                                   try{
	                                        numberValidationMessage = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        numberValidationMessage = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("video_play_error_message".trim().toUpperCase())) {

	                                   try{
	                                        videoPlayErrorMessage = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        videoPlayErrorMessage = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("outgoing_calls_blocked_message".trim().toUpperCase())) {

	                                   try{
	                                        outgoingCallsBlockedMessage = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        outgoingCallsBlockedMessage = "";
	                                   }
	                                }else if(itemName.trim().toUpperCase().equals("memory_full_msg".trim().toUpperCase())) {

	                                   try{
	                                        memoryFullMessage = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        memoryFullMessage = "";
	                                   }
	                                }else if(itemName.trim().toUpperCase().equals("free_call_not_available_in_time_slot_msg".trim().toUpperCase())) {

	                                   try{
	                                        freeCallNotAvailableInTimeSlotMessage = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        freeCallNotAvailableInTimeSlotMessage = "";
	                                   }
	                                }else if(itemName.trim().toUpperCase().equals("number_of_retry_for_ad_sync".trim().toUpperCase())) {

	                                   try{
	                                        numberOfRetryForAdSync = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        numberOfRetryForAdSync = "";
	                                   }
	                                }else if(itemName.trim().toUpperCase().equals("termscondition_update_date".trim().toUpperCase())) {

	                                   try{
	                                        termsConditionUpdateDate = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        termsConditionUpdateDate = "";
	                                   }
	                                }else if(itemName.trim().toUpperCase().equals("connection_timeout_resechedule_time_in_minute".trim().toUpperCase())) {

	                                   try{
	                                        // An unreadable element replaces the default "30" with
	                                        // "" rather than keeping the default.
	                                        connectionTimeoutRescheduleTimeInMinute = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        connectionTimeoutRescheduleTimeInMinute = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("ad_inventory_not_available_resechedule_time_in_minute".trim().toUpperCase())) {

	                                   try{
	                                        // Same rule as above: the default "180" is lost when
	                                        // this element cannot be read.
	                                        adInventoryNotAvailableRescheduleTimeInMinute = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        adInventoryNotAvailableRescheduleTimeInMinute = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("mAdcalls_terms_conditions".trim().toUpperCase())) {

	                                   try{
	                                        // Stored raw; formatTermsConditions later splits it on
	                                        // '~' into paragraphs.
	                                        madcallsTermsConditions = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        madcallsTermsConditions = "";
	                                   }
	                                }	                                
	                                else if(itemName.trim().toUpperCase().equals("ticker_name".trim().toUpperCase())) {


	                                  try{
	                                        tickerName = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        tickerName = "";
	                                  }
	                                } else if(itemName.trim().toUpperCase().equals("config_calling_date_time".trim().toUpperCase())) {


	                                   try{
	                                        	configCallingDateTime = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                    	configCallingDateTime = "";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("counter_detail_flag".trim().toUpperCase())) {


	                                   try{
	                                        	// Unlike most branches, an unreadable value falls
	                                        	// back to "N", matching the field's initial value.
	                                        	counterDetailFlag = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                    	counterDetailFlag = "N";
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("reg_item".trim().toUpperCase())) {


	                                   try{
	                                        // Parses the announced entry count and replaces
	                                        // regItems with that many null slots, discarding
	                                        // entries built so far. Example: "3" gives count 3 and
	                                        // a fresh array of 3. Non-numeric text throws
	                                        // NumberFormatException before allocation, so regItems
	                                        // keeps its earlier array or stays null; "-1" sets the
	                                        // count to -1, allocation then throws, and the catch
	                                        // resets it to 0.
	                                        regItemCount = Integer.parseInt(xmlItem.textAt(0));
	                                        regItems = new RegistrationField[regItemCount];
	                                   } catch(Exception ee) {
	                                	   // Prints the count as it stood when the exception
	                                	   // occurred, which is the earlier count for non-numeric
	                                	   // text or the negative value for a negative one.
	                                	   System.out.println("regitem ... reg_item_count " + regItemCount);
	                                        regItemCount = 0;
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("reg_name".trim().toUpperCase())) {


	                                   // Staged only; nothing reaches regItems until a reg_value
	                                   // element follows.
	                                   try{
	                                        regName = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        regName = "";
	                                   }
	                                }  else if(itemName.trim().toUpperCase().equals("reg_compulsory".trim().toUpperCase())) {


	                                  try{
	                                        regCompulsory = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        regCompulsory = "";
	                                  }
	                                }  else if(itemName.trim().toUpperCase().equals("reg_field".trim().toUpperCase())) {


	                                   try{
	                                        regField = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        regField = "";
	                                   }
	                                }  else if(itemName.trim().toUpperCase().equals("reg_mode".trim().toUpperCase())) {


	                                  try{
	                                        regMode = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        regMode = "";
	                                  }
	                                }  else if(itemName.trim().toUpperCase().equals("reg_option".trim().toUpperCase())) {


	                                  try{
	                                        regOption = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        regOption = "";
	                                  }
	                                }  else if(itemName.trim().toUpperCase().equals("reg_text".trim().toUpperCase())) {


	                                  try{
	                                        regText = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        regText = "";
	                                  }
	                                } else if(itemName.trim().toUpperCase().equals("reg_maxsize".trim().toUpperCase())) {


	                                  try{
	                                        regMaxSize = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        regMaxSize = "";
	                                  }
	                                }	                                  
	                                else if(itemName.trim().toUpperCase().equals("reg_value".trim().toUpperCase())) {


	                                  try{
	                                	  // Wraps back to slot 0 once as many entries as announced
	                                	  // have been stored. Example: with reg_item 2, three
	                                	  // reg_value elements fill slots 0 and 1, then the third
	                                	  // finds regIndex 2 equal to 2 and overwrites slot 0.
	                                	  if(regIndex == regItemCount)
	                                		  regIndex = 0 ;
	                                      regValue = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        // The wrap above has already happened even when
	                                        // reading the value fails; the entry is then stored
	                                        // with "" as its value.
	                                        regValue = "";
	                                  }
	                                  try{
	                                	  // Throws when no reg_item has created regItems yet or
	                                	  // regIndex lies beyond the array; the throw is printed,
	                                	  // the copy below fails the same way, and regIndex does
	                                	  // not advance.
	                                	  regItems[regIndex] = new RegistrationField();
	                                  } catch(Exception ee) {
                                        	System.out.println("000 configparser reg_value ex" + ee);                                  
	                                  }
		                              try{
		                            	  // Copies the staged descriptor values into the new slot;
		                            	  // regIndex advances only after every assignment
		                            	  // succeeds.
		                            	  RegistrationField regItem = regItems[regIndex];
		                            	  regItem.name = regName;
		                            	  regItem.compulsory = regCompulsory;
		                            	  regItem.field = regField;
		                            	  regItem.mode = regMode;
		                            	  regItem.option = regOption;
		                            	  regItem.text = regText;
		                            	  regItem.maxSize = regMaxSize;
		                            	  regItem.value = regValue;
		                            	  regIndex++;
	                                  } catch(Exception ee) {
                                        	System.out.println("111 configparser reg_value ex" + ee);                                  
	                                  }
	                                  
	                                }
	                                else if(itemName.trim().toUpperCase().equals("status_item".trim().toUpperCase())) {
	                                    try{
	                                    	// A missing or non-numeric count becomes 0, which
	                                    	// still creates an empty array below.
	                                    	statusItemCount = Integer.parseInt(xmlItem.textAt(0));
	                                    } catch(Exception ee) {
	                                          statusItemCount = 0;
	                                    }
	                                    // Allocated outside the inner try, so a negative count
	                                    // throws to the outer catch, leaving statusItems and
	                                    // statusIndex unchanged while statusItemCount keeps the
	                                    // negative value.
	                                    statusItems = new StatusItem[statusItemCount];
	                                }  else if(itemName.trim().toUpperCase().equals("status_hidden".trim().toUpperCase())) {
	                                    try{
	                                    	// Staged only; status_text turns the staged values
	                                    	// into a StatusItem.
	                                    	statusHidden = xmlItem.textAt(0); 	
	                                    } catch(Exception ee) {
	                                    	statusHidden = "";
	                                    }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("status_name".trim().toUpperCase())) {
	                                    try{
	                                    	statusName = xmlItem.textAt(0);
	                                    } catch(Exception ee) {
	                                    	statusName = "";
	                                    }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("status_type".trim().toUpperCase())) {
	                                    try{
	                                    	statusType = xmlItem.textAt(0);
	                                    } catch(Exception ee) {
	                                    	statusType = "";
	                                    }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("status_text".trim().toUpperCase())) {
	                                    try{
	                                    	// Wraps to slot 0 after statusItemCount entries.
	                                    	// Example: status_item 2 with texts A, B, C stores A
	                                    	// in slot 0 and B in slot 1, then C overwrites slot 0.
	                                    	if(statusItemCount == statusIndex)
	                                    		statusIndex = 0; 
	                                    	statusText = xmlItem.textAt(0);
	                                    } catch(Exception ee) {
	                                    	statusText = "";
	                                    }
		                                // Outside the inner try: if statusItems is still null or
		                                // statusIndex is past its end, the exception goes to the
		                                // outer catch and statusIndex does not advance.
		                                statusItems[statusIndex] = new StatusItem();       		                             		                                	  
		                                // Passes the slot index along with the staged hidden, name
		                                // and type values and this element's text.
		                                statusItems[statusIndex].set( statusIndex, statusHidden, statusName, statusType, statusText);
		                                statusIndex++;	                                  
	                                }
	                                else if(itemName.trim().toUpperCase().equals("status_reg_item".trim().toUpperCase())) {

	                                   try{
	                                		   // Replaces statusRegItems with a new array of the
	                                		   // announced size; non-numeric text sets the count to
	                                		   // 0 and keeps the earlier array, while a negative
	                                		   // number sets the count to 0 after allocation fails.
	                                		   statusRegItemCount = Integer.parseInt(xmlItem.textAt(0));
	                                		   statusRegItems = new RegistrationField[statusRegItemCount];
	                                   } catch(Exception ee) {
	                                        statusRegItemCount = 0;
	                                   }
	                                }
	                                else if(itemName.trim().toUpperCase().equals("status_reg_name".trim().toUpperCase())) {


	                                   try{
	                                        statusRegName = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        statusRegName = "";
	                                   }
	                                }  else if(itemName.trim().toUpperCase().equals("status_reg_compulsory".trim().toUpperCase())) {


	                                  try{
	                                        statusRegCompulsory = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        statusRegCompulsory = "";
	                                  }
	                                }  else if(itemName.trim().toUpperCase().equals("status_reg_field".trim().toUpperCase())) {


	                                   try{
	                                        statusRegField = xmlItem.textAt(0);
	                                   } catch(Exception ee) {
	                                        statusRegField = "";
	                                   }
	                                }  else if(itemName.trim().toUpperCase().equals("status_reg_mode".trim().toUpperCase())) {


	                                  try{
	                                        statusRegMode = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        statusRegMode = "";
	                                  }
	                                }  else if(itemName.trim().toUpperCase().equals("status_reg_option".trim().toUpperCase())) {


	                                  try{
	                                        statusRegOption = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        statusRegOption = "";
	                                  }
	                                }  else if(itemName.trim().toUpperCase().equals("status_reg_text".trim().toUpperCase())) {


	                                  try{
	                                        statusRegText = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        statusRegText = "";
	                                  }
	                                } else if(itemName.trim().toUpperCase().equals("status_reg_maxsize".trim().toUpperCase())) {


	                                  try{
	                                        statusRegMaxSize = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        statusRegMaxSize = "";
	                                  }
	                                }	                                  
	                                else if(itemName.trim().toUpperCase().equals("status_reg_value".trim().toUpperCase())) {


	                                  try{
	                                	  // Wraps to slot 0 when as many status registration
	                                	  // entries as announced have been stored, the same rule
	                                	  // as reg_value.
	                                	  if(statusRegIndex == statusRegItemCount)
	                                		  statusRegIndex = 0 ;
	                                      statusRegValue = xmlItem.textAt(0);
	                                  } catch(Exception ee) {
	                                        statusRegValue = "";
	                                  }
	                                  // Outside any inner try, so a missing array or an index past
	                                  // its end throws to the outer catch and statusRegIndex stays
	                                  // where it was.
	                                  statusRegItems[statusRegIndex] = new RegistrationField();
	                                  // Staged values are passed in the order index, name,
	                                  // compulsory, field, mode, option, text, maxSize, value,
	                                  // which differs from the order in which the reg_value branch
	                                  // assigns fields.
	                                  statusRegItems[statusRegIndex].set( statusRegIndex, statusRegName, statusRegCompulsory, statusRegField, statusRegMode, statusRegOption, statusRegText, statusRegMaxSize, statusRegValue);			                            	  
	                                  statusRegIndex++;

	                                }
                                	
                                } catch(Exception ee) {
	                                 	// Printing here is the only trace of a failed item; the
	                                 	// fields it would have set keep their previous values.
	                                 	System.out.println("Exception VersionParser item name:-   " + xmlItem.getName() + "      Exception== " + ee);
                                 }
                            } 
                        }
                    } 
                } 
            } 
        } 
    } 

    /**
     * Returns "" instead of null, so callers can compare the result without a null check.
     */
    public final String getLatestVersion() {
		return (latestVersion != null)?latestVersion:"";
	}
	
    /**
     * Same null guard as getLatestVersion.
     */
    public final String getLatestVersionDownloadUrl() {
		return (latestVersionDownloadUrl != null)?latestVersionDownloadUrl:"";
	}

    /**
     * True only for text equal to TRUE ignoring case: "true" and "True" pass, while "", "yes", "1"
     * and "TRUE " with a trailing space fail because no trimming is applied.
     */
    public final boolean isIntroEnable() {
        if(introEnable.toUpperCase().equals("TRUE".toUpperCase()))
                return true;
        return false;
    }
    
    /**
     * Same comparison as isIntroEnable; true before any parse because the field starts as "TRUE".
     */
    public final boolean isMadcallEnable() {
        if(madcallEnable.toUpperCase().equals("TRUE".toUpperCase()))
                return true;
        return false;
    }

    /**
     * Same comparison; true by default until a document sends another value.
     */
    public final boolean isDisplayAlertOnImpressionFailed() {
        if(displayAlertOnImpressionFailed.toUpperCase().equals("TRUE".toUpperCase()))
                return true;
        return false;		
    }
    
    
	/**
	 * Splits the raw terms text on '~' and rejoins the non-empty paragraphs, each preceded by a
	 * blank line. Example: if the tokenizer returns "A" then "B", the result is "\n\nA\n\nB", so
	 * it always starts with two newlines when any paragraph is kept.
	 */
	public final String formatTermsConditions() {
		String formattedText = "";
		// the raw text is returned when the tokenizer yields nothing
		String result = this.madcallsTermsConditions;
		// A fresh tokenizer per call restarts reading at the beginning of the terms text, so
		// repeated calls give the same output.
		this.tokenizer = new Tokenizer(this.madcallsTermsConditions);
					
	    // Ends when the tokenizer reports atEnd; every pass consumes one '~'-separated token.
	    for (; !(this.tokenizer.atEnd); ) {
	        String paragraph = this.tokenizer.nextToken('~');		        
	        // Empty tokens, such as an empty token between two adjacent '~' characters, are
	        // dropped and neither counted nor given a blank line.
	        if(!paragraph.equals("")) {	
	        	this.tokenCount++;
	        	formattedText = formattedText + "\n\n" + paragraph;		
	    	}
	        // Set on every pass, so once the loop runs at least once the raw text is no longer
	        // returned; if every token was empty the method returns "".
	        result = formattedText;
	    }
    
	    return result;
	}

    
    /**
     * True only when dnd_registered held TRUE ignoring case; false by default since the field
     * starts as "".
     */
    public final boolean isDndRegistered() {
        if(dndRegistered.toUpperCase().equals("TRUE".toUpperCase()))
                return true;
        return false;
    }
    
    /**
     * Same rule for barred_user; false until a document sends TRUE ignoring case.
     */
    public final boolean isBarredUser() {
        if(barredUser.toUpperCase().equals("TRUE".toUpperCase()))
                return true;
        return false;
    }

    /**
     * Returns the i-th series in the order the elements were parsed; i must lie between 0 and the
     * list size minus one, otherwise Vector.elementAt throws ArrayIndexOutOfBoundsException.
     */
    public final String getBlacklistedNumberSeries(int i) {
        return ((String)blacklistedNumberSeries.elementAt(i));
    }
    /**
     * Same indexing rule as getBlacklistedNumberSeries, over the whitelisted numbers in parse
     * order.
     */
    public final String getWhitelistedNumber(int i) {
        return ((String)whitelistedNumbers.elementAt(i));
    }


}
