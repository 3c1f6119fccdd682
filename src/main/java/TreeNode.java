import java.io.IOException;
import java.util.Vector;

/**
 * A node of the XML tree: an ordered list of children, each an element (type 4,
 * an ElementNode) or text (type 128, a String) or whitespace (type 256, a String).
 */
public class TreeNode {
    /**
     * children and types are parallel vectors. addChild inserts into both at the same index, so
     * they must stay in step.
     */
    private Vector children = new Vector();
    private Vector types = new Vector();

    /**
     * Inserts a child at the given index.
     * @param index int
     * @param type int 4 element, 128 text, 256 whitespace
     * @param child Object ElementNode or String
     */
    public void addChild(int index, int type, Object child) {
        children.insertElementAt(child, index);
        // The type is kept as an Integer and unboxed by typeAt.
        types.insertElementAt(new Integer(type), index);
    }

    /**
     * Reads child nodes from the reader until an end tag or the end of the document,
     * which is left unread.
     * @param reader EventReader
     */
    public void parse(EventReader reader) throws IOException {
        while (true) {
            Tag event = reader.peek();
            int type = event.getType();

            if (type == 64) { // start tag
                ElementNode element = new ElementNode();
                // Added before parsing so the element keeps its place among its siblings.
                // element.parse reads its own start and end tags.
                addChild(size(), 4, element);
                element.parse(reader);
            }
            else if (type == 16 || type == 8) { // end tag, end of document
                // Left unread so the caller can check it: ElementNode.parse expects an end tag
                // here.
                return;
            }
            else {
                // Text and whitespace keep the event's own type, 128 or 256.
                addChild(size(), type, event.getText());
                reader.read();
            }
        }
    }

    /**
     * @return the number of children, text and whitespace included
     */
    public final int size() {
        return children.size();
    }

    /**
     * @return the type of child i: 4 element, 128 text, 256 whitespace
     */
    public final int typeAt(int i) {
        return ((Integer) types.elementAt(i)).intValue();
    }

    /**
     * @return child i, which must be an element
     */
    public final ElementNode elementAt(int i) {
        // Throws ClassCastException when child i is text or whitespace.
        return (ElementNode) children.elementAt(i);
    }

    /**
     * @return the characters of child i if it is text or whitespace, else null
     */
    public final String textAt(int i) {
        // Throws for an index outside 0..size()-1, even though non-text children return null.
        int type = typeAt(i);
        return (type == 128 || type == 256) ? (String) children.elementAt(i) : null;
    }
}
