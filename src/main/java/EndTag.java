/**
 * Models a closing tag: the Tag constructor gets a null second argument, a null namespace is
 * stored as an empty string, and toString renders it as "EndTag </localName>".
 */
public class EndTag extends Tag {
    Document owner;
    String namespace;
    String localName;

    public EndTag (int type, Document owner, String namespace, String localName) {
        super (type, null);
        this.owner = owner;
        this.namespace = namespace == null ? "" : namespace;
        this.localName = localName;
    }

    public final String getLocalName() {
        return localName;
    }

    public final String getNamespace() {
        return namespace;
    }

    public String toString() {
        return "EndTag </"+localName+">";
    }
}
