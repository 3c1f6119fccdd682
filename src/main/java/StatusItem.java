/**
 * One entry of the status page: hidden flag, list label (name), type and message text.
 */
public final class StatusItem {
    int index;
    String hidden = "";
    String name = "";
    String type = "";
    String text = "";

    /**
     * Assigns as given. Null arguments replace the "" defaults.
     */
    public final void set(int index, String hidden, String name, String type, String text) {
        this.index = index;
        this.hidden = hidden;
        this.name = name;
        this.type = type;
        this.text = text;
    }
}
