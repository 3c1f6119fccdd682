/**
 * One field of a registration form, as the config or the status page describes it.
 */
public final class RegistrationField {
    int index;
    String name = "";
    String compulsory = "";
    String field = "";
    String mode = "";
    String option = "";
    String text = "";
    String maxSize = "";
    String value = "";

    /**
     * Overwrites every field with the value given. A null argument replaces the "" default, so
     * callers wanting "" for a missing value must pass it.
     */
    public final void set(int index, String name, String compulsory, String field, String mode,
            String option, String text, String maxSize, String value) {
        this.index = index;
        this.name = name;
        this.compulsory = compulsory;
        this.field = field;
        this.mode = mode;
        this.option = option;
        this.text = text;
        this.maxSize = maxSize;
        this.value = value;
    }
}
