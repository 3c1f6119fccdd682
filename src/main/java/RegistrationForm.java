/*
 * Builds a registration screen from parallel per-field arrays on midlet.versionStore (types,
 * names, modes, compulsory flags, default texts, size flags, options), then checks and stores what
 * the user enters. The constructor adds a text field for each "text" entry, a text field plus a
 * pop-up List for each other "dropdown" entry, a plain text field for a dropdown whose name starts
 * or ends with "birth", and the shared gender ChoiceGroup for a "RadioButton" entry. The item
 * handler opens a field's List and records its index in selectedIndex, and the screen handler
 * copies the pick back into that field and into values. On Submit, validateInput fills values; if
 * it passes, values go into midlet.settings, both stores are saved and midlet.appFlow(25) runs.
 * Cancel shows a confirmation alert whose Yes ends the application and whose No returns to the
 * form.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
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

/**
 * Serves as the command listener for the form itself, for each dropdown List and for the exit
 * alert, and as item listener for the dropdown text fields.
 */
final class RegistrationForm extends Form implements CommandListener, ItemCommandListener {
    private mAdCall midlet;
    private Command selectCommand;
    private Command submitCommand;
    private Command cancelCommand;
    /**
     * currentYear is set once from today's date, and birthYear is overwritten by validateInput
     * with the parsed year.
     */
    private int currentYear, birthYear;
    /**
     * fieldCount sizes every per-field array, and selectedIndex links the item handler that opens
     * a List to the screen handler that reads its choice.
     */
    private int fieldCount, selectedIndex;
    /**
     * Every per-field array is indexed like the versionStore arrays, and a slot stays null when
     * its field type does not use it.
     */
    private TextField[] textFields;
    /**
     * Filled by List picks and by validateInput, then read on submit; entries are not cleared
     * between submits.
     */
    private String[] values;
    private List[] dropdownLists;
    /**
     * One Vector per field; element 0 is never shown in the List built from it.
     */
    private Vector[] optionLists;
    private Tokenizer optionTokenizer;
    private ChoiceGroup genderGroup;
    private Command yesCommand, noCommand;
    /**
     * Hold the result of the last email and password checks.
     */
    private boolean emailValid, passwordValid;

    /**
     * Reads midlet.versionStore, so it must run after midlet is assigned; if reading the count
     * throws, fieldCount keeps the 0 set by the constructor and no field is built.
     */
    private void initFields() {
        try {
            fieldCount = midlet.versionStore.registrationCount;
            textFields = new TextField[fieldCount];
            dropdownLists = new List[fieldCount];
            optionLists = new Vector[fieldCount];
            values = new String[fieldCount];
            // Every slot gets an empty Vector so loadOptions can add to it without a null check.
            for (int i = 0; i < optionLists.length; i++) {
                optionLists[i] = new Vector();
            }
        } catch (Exception e) {
            System.out.println("Regisform init Exception "+ e);
        }
    }

    // splits the '|'-separated option string into the option list of the given field
    private void loadOptions(String options, int fieldIndex) {
        String token;
        try {
            // A fresh Tokenizer is made on each call; options are appended to the field's Vector,
            // so calling twice for one field would add them twice.
            optionTokenizer = new Tokenizer(options);
            while (!optionTokenizer.atEnd) {
                token = optionTokenizer.nextToken('|');
                // Empty tokens are not added, so adjacent separators give no blank option.
                if (!token.equals("")) {
                    try {
                        // A failed add is ignored and the loop goes on to the next token.
                        optionLists[fieldIndex].addElement(token);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("getlistoption ex ");
        }

    }
    // a field's size flag; one that is not a number gives 50
    static int maxSize(String flag) {
        try {
            // For example "20" gives 20; a null or non-numeric flag makes parseInt throw, and the
            // catch returns 50.
            return Integer.parseInt(flag);
        } catch (Exception e) {
            return 50;
        }
    }
    public RegistrationForm(mAdCall midlet) {
        super ("Registration Form");

        this.selectCommand = new Command("Select" ,Command.OK,0);
        this.submitCommand = new Command("Submit", Command.OK,0);
        this.cancelCommand = new Command("Cancel", Command.CANCEL,0);
        // Used only to read today's date and is never appended to the form.
        DateField dobField = new DateField("Dob:", DateField.DATE, TimeZone.getDefault());
        birthYear = 0;
        fieldCount=0;
        genderGroup = new ChoiceGroup("SEX *", ChoiceGroup.EXCLUSIVE,
                new String[]{"Female","Male"}, null);
        selectedIndex = 0;
        yesCommand  = new Command("Yes",Command.OK,0);
        noCommand    = new Command("No",Command.CANCEL,1);
        emailValid=false;
        passwordValid=false;
        this.midlet = midlet;
        initFields();
        try {
            // currentYear and birthYear both start as the current year; validateInput later
            // compares typed years against currentYear.
            dobField.setDate(new Date());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dobField.getDate());
            currentYear = calendar.get(Calendar.YEAR);
            birthYear = calendar.get(Calendar.YEAR);
            setTicker(new Ticker(midlet.versionStore.tickerName));
            // The operator logo is the first item and the brand logo appended at the end is the
            // last, with the fields between them.
            append(midlet.operatorLogo);
            for (int i=0;i<fieldCount;i++) {
                // The mode is matched ignoring case, so "Password" and "PASSWORD" both give
                // TextField.PASSWORD; an unknown mode gives ANY, and a null mode throws and leaves
                // the ANY set here.
                int constraints=TextField.ANY;
                try {
                    if (midlet.versionStore.registrationModes[i].toLowerCase().equals("UNEDITABLE".toLowerCase())) {
                        constraints =  TextField.UNEDITABLE;
                    } else if (midlet.versionStore.registrationModes[i].toLowerCase().equals("PASSWORD".toLowerCase())) {
                        constraints =  TextField.PASSWORD;
                    } else if (midlet.versionStore.registrationModes[i].toLowerCase().equals("NUMERIC".toLowerCase())) {
                        constraints =  TextField.NUMERIC;
                    } else if (midlet.versionStore.registrationModes[i].toLowerCase().equals("EMAILADDR".toLowerCase())) {
                        constraints =  TextField.EMAILADDR;
                    } else {
                        constraints =  TextField.ANY;
                    }
                } catch (Exception ex) {}
                // A type matching none of RadioButton, dropdown or text gets no item, and its
                // textFields slot stays null.
                if (midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals("RadioButton".toLowerCase())) {
                    try {
                        append(genderGroup);

                    } catch (Exception ex) {}
                } else if ((midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()))&&
                        (midlet.versionStore.registrationNames[i].toLowerCase().endsWith("birth".toLowerCase())||
                                midlet.versionStore.registrationNames[i].toLowerCase().startsWith("birth".toLowerCase()))) {
                    // A birth dropdown becomes a typed text field rather than a List; a compulsory
                    // field gets " * " added to its label. The ""+ prefix turns a null default
                    // text into the string "null".
                    if (midlet.versionStore.registrationCompulsory[i].toLowerCase().equals("true".toLowerCase())) {
                        textFields[i] = new TextField(midlet.versionStore.registrationNames[i]+" * ",
                                ""+midlet.versionStore.registrationTexts[i],
                                maxSize(midlet.versionStore.registrationMaxSizes[i]),constraints);
                    } else {
                        textFields[i] = new TextField(midlet.versionStore.registrationNames[i],
                                ""+midlet.versionStore.registrationTexts[i],
                                maxSize(midlet.versionStore.registrationMaxSizes[i]),constraints);
                    }
                    append(textFields[i]);

                } else if ((midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()))&&
                        ((!midlet.versionStore.registrationNames[i].toLowerCase().endsWith("birth".toLowerCase()))&&
                                (!midlet.versionStore.registrationNames[i].toLowerCase().startsWith("birth".toLowerCase())))) {
                    try {
                        // Each List shows options from index 1 onward, so for "x|A|B" it lists A
                        // and B and x is never shown.
                        loadOptions(midlet.versionStore.registrationOptions[i], i);
                        dropdownLists[i] = new List(midlet.versionStore.registrationNames[i],List.IMPLICIT);
                        for(int j=1;j<optionLists[i].size();j++) {
                            dropdownLists[i].append((String)optionLists[i].elementAt(j),null);
                        }
                        // The List's SELECT_COMMAND then arrives at the screen commandAction.
                        dropdownLists[i].setCommandListener(this);

                        if (midlet.versionStore.registrationCompulsory[i].toLowerCase().equals("true".toLowerCase())) {
                            textFields[i] = new TextField(midlet.versionStore.registrationNames[i]+" * ",
                                    midlet.versionStore.registrationTexts[i],
                                    maxSize(midlet.versionStore.registrationMaxSizes[i]),constraints);
                        } else {
                            textFields[i] = new TextField(midlet.versionStore.registrationNames[i],
                                    midlet.versionStore.registrationTexts[i],
                                    maxSize(midlet.versionStore.registrationMaxSizes[i]),constraints);
                        }
                        // Making selectCommand the default lets pressing select on the field fire
                        // the item commandAction, which opens the List.
                        textFields[i].setDefaultCommand(selectCommand);
                        textFields[i].setItemCommandListener(this);
                        append(textFields[i]);
                    } catch (Exception ex) {}
                } else if (midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals("text".toLowerCase())) {
                    try {

                        if (midlet.versionStore.registrationCompulsory[i].toLowerCase().equals("true".toLowerCase())) {
                            textFields[i] = new TextField(midlet.versionStore.registrationNames[i]+" * ",
                                    midlet.versionStore.registrationTexts[i],
                                    maxSize(midlet.versionStore.registrationMaxSizes[i]),constraints);
                        } else {
                            textFields[i] = new TextField(midlet.versionStore.registrationNames[i],
                                    midlet.versionStore.registrationTexts[i],
                                    maxSize(midlet.versionStore.registrationMaxSizes[i]),constraints);
                        }
                        append(textFields[i]);
                    } catch (Exception ex) {}
                }
            }
            // Added after the loop, so Submit and Cancel exist even when no field was built.
            addCommand(this.submitCommand);
            addCommand(this.cancelCommand);
            setCommandListener(this);
            append(midlet.brandLogo);
        } catch (Exception e) {
            // Any exception here stops building at that point, and the form keeps only the items
            // appended so far.
            System.out.println("regform cunstuctor ex .." + e);
        }
    }
    /**
     * Only non-birth dropdown text fields carry selectCommand, so only they can match; the
     * matching field's List is shown and its index saved for the screen handler.
     */
    public final void commandAction(Command command, Item item) {
        for (int i=0;i<fieldCount;i++) {
            if (midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase())) {
                if (command == this.selectCommand && item == textFields[i]) {
                    midlet.display.setCurrent(dropdownLists[i]);
                    selectedIndex=i;
                }
            } else if (midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals(
                    "text".toLowerCase())) {
            }
        }
    }
    private static boolean isValidEmail(String email) {

        // null or empty string is invalid
        if (email == null || email.length() == 0) {
            return false;
        }

        // no "@" is invalid
        if (email.indexOf("@") == -1) {
            return false;
        }

        // there cannot be any spaces
        if (email.indexOf(" ") != -1) {
            return false;
        }

        int size = email.length();

        // let's find where @ sign is located
        int atIndex = email.indexOf("@");

        // The split is at the first '@'; any later '@' lands in the domain and is rejected further
        // down.
        String mailbox = email.substring(0, atIndex);

        String domain = email.substring(atIndex+1, size);

        // mailbox cannot be of 0 length
        if (mailbox.length() == 0) {
            return false;
        }

        // domain cannot be of 0 length
        if (domain.length() == 0) {
            return false;
        }

        // if char right before the @ sign is
        // a "." then it is not allowed
        if (email.charAt(atIndex-1) == '.') {
            return false;
        }

        // if char right after the @ sign is
        // a "." then it is not allowed
        if (email.charAt(atIndex+1) == '.') {
            return false;
        }

        // moving on, check domain
        // if there is no period separator
        // then it's wrong
        if (domain.indexOf(".") == -1) {
            return false;
        }

        char prev = '\0';

        // no two periods in a row are allowed
        for (int i=0; i < domain.length(); i++) {
            char curr = domain.charAt(i);
            if (curr == '.' && curr == prev) return false;
            prev = curr;
        }

        // domain must not have @ sign
        if (domain.indexOf("@") != -1) return false;

        // find the last period, which separates
        // the root domain from subdomain(s)

        int lastDot = 0;

        int nextDot = lastDot;

        while(true) {
            // Walks the dots from left to right; for domain "x.co.uk", lastDot goes 1 then 4, the
            // next search returns -1, and the root is "uk".
            nextDot = domain.indexOf(".", lastDot+1);

            if (nextDot == lastDot || nextDot == -1) break;

            lastDot = nextDot;
        }

        // that's the root domain, it must have 2 to 5 characters
        String rootDomain = domain.substring(lastDot+1);
        // Root lengths 2 to 5 pass, so "uk" and "com" are accepted while "c" and "abcdef" are not.
        if (rootDomain.length() <= 1 || rootDomain.length() >= 6) {
            return false;
        }

        // now mailbox must be [0-9|A-Z|a-z|\.|_|\-]

        // a final check mailbox cannot have two periods next to each other
        char prevMailboxChar = '\0';
        for (int i=0; i < mailbox.length(); i++) {
            char mailboxChar = mailbox.charAt(i);
            if ( (mailboxChar >= '0' && mailboxChar <= '9') ||
                    (mailboxChar >= 'A' && mailboxChar <= 'Z') ||
                    (mailboxChar >= 'a' && mailboxChar <= 'z') ||
                    (mailboxChar == '.') ||
                    (mailboxChar == '-') ||
                    (mailboxChar == '_') ) {

                if (mailboxChar == '.' && mailboxChar == prevMailboxChar) {
                    return false;
                }

                prevMailboxChar = mailboxChar;

                continue;

            }
            // Reached only by a mailbox character outside the allowed set, such as '+'.
            return false;
        }
        return true;
    }
    private static boolean isValidPassword(String password) {
        boolean isValidPwd = false;
        // Length above 3 passes, so "abcd" is valid and "abc" is not.
        if (password.length()>3) {
            isValidPwd=true;
        } else {
            isValidPwd=false;
        }
        return isValidPwd;
    }
    /**
     * Walks the fields in order, sets values[i], and on the first failing check shows a timed
     * alert and returns false. Otherwise the result is whatever the last field handled set; with
     * no fields, or none of a known type, it stays false. Any exception returns false without an
     * alert.
     */
    private boolean validateInput() {
        boolean isValid=false;
        try {
            for (int i=0;i<fieldCount;i++) {
                if (midlet.versionStore.registrationCompulsory[i].toLowerCase().equals(
                        "true".toLowerCase())) {
                    if (midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals(
                            "RadioButton".toLowerCase())) {
                        // The value is the first letter of the selected label, so "Female" gives
                        // "F" and "Male" gives "M".
                        values[i]=this.genderGroup.getString(this.genderGroup.getSelectedIndex());
                        values[i]=values[i].substring(0,1);
                        if (values[i].length()<=0) {
                            isValid=false;
                            midlet.showTimedInfoAlert("Fields can not be left blank. Please fill all the fields.");
                        } else {
                            isValid=true;
                        }
                    }
                    if ((midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()))&&
                            (midlet.versionStore.registrationNames[i].toLowerCase().endsWith("birth".toLowerCase())||
                                    midlet.versionStore.registrationNames[i].toLowerCase().startsWith("birth".toLowerCase()))) {
                        int len=0;
                        try {
                            // The text is parsed before its length is checked, so a non-numeric
                            // entry gets the "proper birth year" alert first.
                            len=textFields[i].getString().length();
                            birthYear = Integer.parseInt(textFields[i].getString());
                        } catch (Exception ne) {
                            isValid=false;
                            midlet.showTimedInfoAlert("Enter proper birth year");
                            return isValid;
                        }
                        if (len!=4)
                        {
                            isValid=false;
                            midlet.showTimedInfoAlert("Please enter Valid year of birth");
                            return isValid;
                        }
                        // A difference of 12 to 99 years is accepted, 11 or less fails the age
                        // rule, and 100 or more is an invalid year. A future year gives a negative
                        // difference and so fails the age rule.
                        int diff=currentYear - birthYear;
                        if(diff < 100) {
                            if ((currentYear - birthYear) <= 11) {
                                isValid=false;
                                midlet.showTimedInfoAlert("User must be over the age of 12");
                                return isValid;
                            } else {
                                isValid=true;
                                values[i]=""+birthYear;
                            }
                        } else {
                            isValid=false;
                            midlet.showTimedInfoAlert("Please enter Valid year of birth");
                            return isValid;
                        }
                    }
                    if ((midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()))&&
                            ((!midlet.versionStore.registrationNames[i].toLowerCase().endsWith("birth".toLowerCase()))&&
                                    (!midlet.versionStore.registrationNames[i].toLowerCase().startsWith("birth".toLowerCase())))) {
                        // values[i] for such a dropdown is set only by picking from its List, so a
                        // required dropdown the user never opened fails even if its field shows
                        // default text.
                        if ((values[i]==null)||(values[i]=="")||(values[i].equals(""))||(values[i].equals(
                                "null"))) {
                            isValid=false;
                            midlet.showTimedInfoAlert("Please fill all fields");
                            return isValid;
                        } else {
                            isValid=true;
                        }
                    }
                    if (midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals("text".toLowerCase())) {
                        // Only a mode spelled "email" gets the address check; a mode "EMAILADDR",
                        // which set the TextField constraint, goes only to the non-empty check
                        // below. An email field also runs that else branch, which re-reads the
                        // text and requires it non-empty.
                        if (midlet.versionStore.registrationModes[i].toLowerCase().equals("email".toLowerCase())) {
                            emailValid=isValidEmail(textFields[i].getString());
                            if (emailValid) {
                                values[i]=textFields[i].getString();
                                isValid=true;
                            } else {
                                isValid=false;
                                midlet.showTimedInfoAlert("Please enter valid email id");
                                return isValid;
                            }
                        }
                        if (midlet.versionStore.registrationModes[i].toLowerCase().equals("password".toLowerCase())) {
                            passwordValid=isValidPassword(textFields[i].getString());
                            if (passwordValid) {
                                values[i]=textFields[i].getString();
                                isValid=true;
                            } else {
                                isValid=false;
                                midlet.showTimedInfoAlert("Password should be minimum 4 character");
                                return isValid;
                            }
                        } else {
                            values[i]=textFields[i].getString();
                            if ((values[i]==null)||(values[i]=="")||(values[i].equals(
                                    ""))||(values[i].equals("null"))) {
                                isValid=false;
                                midlet.showTimedInfoAlert("Please fill all fields");
                                return isValid;
                            } else {
                                isValid=true;
                            }
                        }
                    }
                } else {
                    // Optional fields never fail for being empty: a birth year that does not parse
                    // is stored as "", a parsed one is stored with no range check, and email or
                    // password are checked only when filled in.
                    if (midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals(
                            "RadioButton".toLowerCase())) {
                        values[i]=this.genderGroup.getString(this.genderGroup.getSelectedIndex());
                        values[i]=values[i].substring(0,1);
                        isValid=true;
                    }
                    if ((midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals("dropdown".toLowerCase()))&&
                            (midlet.versionStore.registrationNames[i].toLowerCase().endsWith("birth".toLowerCase())||
                                    midlet.versionStore.registrationNames[i].toLowerCase().startsWith("birth".toLowerCase()))) {
                        try {
                            birthYear = Integer.parseInt(textFields[i].getString());
                        } catch (Exception ne) {
                            values[i]="";
                            isValid=true;
                            continue;
                        }
                        isValid=true;
                        values[i]=""+birthYear;
                    }
                    if (midlet.versionStore.registrationFieldTypes[i].toLowerCase().equals("text".toLowerCase())) {
                        if (midlet.versionStore.registrationModes[i].toLowerCase().equals("email".toLowerCase())) {
                            values[i]=textFields[i].getString();
                            if ((values[i]==null)||(values[i]=="")||(values[i].equals(
                                    ""))||(values[i].equals("null"))) {
                                isValid=true;
                            } else {
                                emailValid=isValidEmail(textFields[i].getString());
                                if (emailValid) {
                                    isValid=true;
                                } else {
                                    isValid=false;
                                    midlet.showTimedInfoAlert("Please enter valid email id");
                                    return isValid;
                                }
                            }
                        }
                        if (midlet.versionStore.registrationModes[i].toLowerCase().equals("password".toLowerCase())) {
                            values[i]=textFields[i].getString();
                            if ((values[i]==null)||(values[i]=="")||(values[i].equals(
                                    ""))||(values[i].equals("null"))) {
                                isValid=true;
                            } else {
                                passwordValid=isValidPassword(textFields[i].getString());
                                if (passwordValid) {
                                    isValid=true;
                                } else {
                                    isValid=false;
                                    midlet.showTimedInfoAlert("Password should be minimum 4 character");
                                    return isValid;
                                }
                            }
                        } else {
                            values[i]=textFields[i].getString();
                            isValid=true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(" regform checkValue ex "+ex);
            isValid=false;
        }
        return isValid;
    }
    public final void commandAction(Command command, Displayable screen) {
        if (command == List.SELECT_COMMAND) {
            // selectedIndex was set when the item handler opened this List, so the choice goes
            // back to the field that opened it.
            if (midlet.versionStore.registrationFieldTypes[selectedIndex].toLowerCase().equals("dropdown")) {
                String choice=dropdownLists[selectedIndex].getString(dropdownLists[selectedIndex].getSelectedIndex());
                textFields[selectedIndex].setString(choice);
                values[selectedIndex]=choice;
                midlet.display.setCurrent(this);
            }
        } else if (command == this.submitCommand) {
            boolean isFormValid=validateInput();
            if (isFormValid) {
                try {
                    midlet.versionStore.registeredIntroVideoUrl = midlet.versionStore.introVideoUrl;
                    // The entry count is stored first because the copy loop below runs over it.
                    midlet.settings.registrationEntryCount = fieldCount;
                    midlet.settings.setRegistrationEntryCount(midlet.settings.registrationEntryCount);
                    for (int i = 0; i < midlet.settings.registrationEntryCount;
                         i++) {
                        // A null or "null" value becomes "", so fields that were never filled,
                        // such as those of unknown type, are saved as empty.
                        if ((values[i]==null)||(values[i]=="")||(values[i].equals(
                                ""))||(values[i].equals("null"))) {
                            values[i]="";
                        }
                        try {
                            // A failure storing one entry is ignored and the rest are still
                            // copied.
                            midlet.settings.registrationEntries[i] = values[i];
                        } catch (Exception e) {
                        }
                    }
                    midlet.settings.saveToStore();
                    midlet.versionStore.saveToStore();
                } catch (Exception ex) {
                    System.out.println(" regform saveregispage  ex "+ex);
                }
                // These run even if saving threw, because they sit outside the try.
                midlet.regRequest="true";
                midlet.appFlow(25);
            }
        } else if (command == this.cancelCommand) {
            // With a FOREVER timeout the alert stays until Yes or No is chosen; it reports to this
            // form because of setCommandListener.
            Alert alert = new Alert("Exit?", "Do you want to exit ?",
                    null, AlertType.CONFIRMATION);
            alert.addCommand(this.yesCommand);
            alert.addCommand(this.noCommand);
            alert.setCommandListener(this);
            alert.setTimeout(Alert.FOREVER);
            midlet.display.setCurrent(alert);
        } else if (command==this.yesCommand) {
            // Under the MIDlet lifecycle the platform does not call destroyApp after
            // notifyDestroyed, so cleanup is run first by hand.
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        } else if (command==this.noCommand) {
            midlet.display.setCurrent(this);
        }
    }
}
