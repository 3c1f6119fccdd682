public class EndTag extends Tag {
    Document owner;
    String prefix;
    String localName;

    public EndTag (int type, Document owner, String prefix, String localName) {
        super (type, null);
        this.owner = owner;
        this.prefix = prefix == null ? "" : prefix;
        this.localName = localName;
    }

    public final String getLocalName() {
        return localName;
    }

    public final String getPrefix() {
        return prefix;
    }

    public String toString() {
        return "EndTag </"+localName+">";
    }
}
