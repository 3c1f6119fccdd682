import java.io.IOException;

/**
 * The document node. It allows at most one element child, the root, and must be followed directly
 * by the end of the document.
 */
public final class DocumentHandler extends TreeNode {
    /**
     * Stays -1 until an element child is added. After that it holds the child index of the single
     * root element.
     */
    private int rootIndex = -1;
    
    /**
     * Inserts a child at the given index, tracking the single root element.
     * @param index int
     * @param type int
     * @param child Object 
     */
    public final void addChild(int index, int type, Object child) {
        // An element child becomes the root. Any other child inserted at or before the root index
        // moves the root one place right, e.g. root at 2, insert at 1 gives 3.
        if (type == 4) { // element
            if (rootIndex != -1)
                throw new RuntimeException("Only one document root element allowed");

            // A second element throws before super.addChild runs, so the child list is left
            // unchanged.
            rootIndex = index;

        } // if
        else
            if (rootIndex >= index) ++rootIndex; // shift when inserting before the root

        super.addChild(index, type, child);

    } // addChild
    
    /**
     * Reads the document and requires it to end afterwards.
     * 
     * @param reader EventReader
     */
    public final void parse(EventReader reader) throws IOException {
        super.parse(reader);

        // This runs after super.parse has consumed the content. The very next event must be type
        // 8.
        if (reader.read().getType() != 8) // end of document
            throw new RuntimeException("Document end expected!");
    }

    
    
    /**
     * @return the root element
     */
    public final ElementNode getRootElement() {
        if (rootIndex == -1)
            throw new RuntimeException("Document has no root element!");
        
        return super.elementAt(rootIndex);
    } // getRootElement


} // DocumentHandler
