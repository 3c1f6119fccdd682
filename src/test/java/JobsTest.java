import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** One test a job, through mAdCall as the emulator starts it, against the ad-service stand-in. */
public class JobsTest {
    private Phone phone;

    @Before
    public void fresh() throws Exception {
        phone = Phone.get();
        phone.reset();
    }

    @Test
    public void firstRunReachesTheFreeCallForm() throws Exception {
        mAdCall m = phone.start();
        Displayable welcome = Phone.waitFor(m, "Welcome Screen", 5000);
        Phone.press(welcome, "Ok");
        Phone.press(Phone.waitFor(m, "Warning Message", 10000), "Ok");
        Form reg = (Form) Phone.waitFor(m, "Registration Form", 5000);
        ((TextField) reg.get(1)).setString("John");
        for (int i = 0; i < reg.size(); i++) System.out.println("ITEM " + i + " " + reg.get(i));
        Phone.press(reg, "Submit");
        Displayable terms = Phone.waitFor(m, "Terms And Conditions", 10000);
        Phone.press(terms, "Agree");
        Form call = (Form) Phone.waitFor(m, "Free Call", 20000);
        for (int i = 0; i < call.size(); i++) System.out.println("CALL " + i + " " + call.get(i));
    }
}
