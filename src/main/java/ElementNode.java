import java.io.IOException;
import java.util.Vector;

/**
 * An XML element: its name, namespace, attributes and children (see TreeNode).
 */
public final class ElementNode extends TreeNode {
    private String name;
    private Vector attributes = new Vector();

    public final String getName() {
        return name;
    }

    /**
     * @return the attribute with this namespace ("" for none) and name, or null
     */
    public final XmlValue findValue(String namespace, String name) {
        for (int i = 0; i < attributes.size(); i++) {
            XmlValue value = (XmlValue) attributes.elementAt(i);
            if (value.getNamespace().equals(namespace) && value.getName().equals(name))
                return value;
        }
        return null;
    }

    /**
     * Reads the start tag, the children and the end tag of this element.
     * @param reader EventReader
     */
    public final void parse(EventReader reader) throws IOException {
        // The next event must be a start tag. Any other event fails this cast.
        Document start = (Document) reader.read();
        name = start.getLocalName();
        attributes = start.attributes;

        // Reads the children and leaves the closing end tag, or end of document, unread.
        super.parse(reader);

        // "<x></x>" gets one empty whitespace child, so textAt(0) returns "". "<x/>" keeps no
        // children.
        if (!start.degenerated && size() == 0) // <x></x> holds an empty text
            addChild(0, 256, "");

        // Consumes the end tag. Reaching the end of the document instead is reported as a
        // malformed document.
        if (reader.read().getType() != 16)
            throw new AppException("End tag expected for <" + name + ">", null, -1, -1);
    }
}
