import java.util.Vector;

/**
 * The start tag event: name, namespace and attributes (XmlValue) of an element.
 * owner is the start tag of the enclosing element (null at the root).
 */
public final class Document extends EndTag {
    Vector attributes;
    boolean degenerated; // <x/>

    public Document(Document owner, String namespace, String name, Vector attributes, boolean degenerated) {
        // 64 is the start tag type (see Tag).
        super(64, owner, namespace, name);
        // A null list becomes empty, so ElementNode.findValue can always iterate it.
        this.attributes = attributes == null ? new Vector() : attributes;
        this.degenerated = degenerated;
    }

    public String toString() {
        return "StartTag <" + localName + ">";
    }
}
