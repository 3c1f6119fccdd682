/**
 * The parsed status page: the status entries and the fields of the profile
 * (status registration) form, with the values the server has on record.
 */
public final class RegistrationData {
    // status entries
    int statusItemCount = 0;
    /**
     * Both arrays stay null until filled. The counts give how many entries hold data.
     */
    StatusItem[] statusItems;
    String statusHidden = "";
    String statusName = "";
    String statusType = "";
    String statusText = "";
    int statusIndex = 0;

    // profile form fields
    int regItemCount = 0;
    RegistrationField[] regItems;
    String regName = "";
    String regCompulsory = "";
    String regField = "";
    String regMode = "";
    String regOption = "";
    String regText = "";
    String regMaxSize = "";
    String regValue = "";
    int regIndex = 0;
    int selectedIndex = 0;

    // the user's current value of each profile field (status_reg_value_selected)
    static String[] selectedValues = new String[0];

    /**
     * midlet is not kept. The fields keep their defaults.
     */
    public RegistrationData(mAdCall midlet) {
    }
}
