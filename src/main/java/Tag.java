/**
 * One parse event of an EventReader: a start tag (Document), an end tag (EndTag),
 * text or whitespace, or the end of the document.
 * Types: 8 end of document, 16 end tag, 64 start tag, 128 text, 256 whitespace.
 */
public class Tag {
    /**
     * Each type value is a distinct power of two. EndTag and Document pass 16 and 64.
     */
    int type;
    String text;

    public Tag(int type, String text) {
        this.type = type;
        // Null for tags and for the end of the document.
        this.text = text;
    }

    public final int getType() {
        return type;
    }

    /**
     * @return the characters of a text or whitespace event, null for tags
     */
    public final String getText() {
        return text;
    }

    public String toString() {
        return "Tag " + type + " " + text;
    }
}
