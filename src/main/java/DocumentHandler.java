import java.io.IOException;

public final class DocumentHandler extends TreeNode {
    private int rootIndex = -1;
    
    /**
     * Inserts a child at the given index, tracking the single root element.
     * @param index int
     * @param code int
     * @param arg Object 
     */
    public final void onEvent(int index, int code, Object arg) {
        if (code == 4) { // element
            if (rootIndex != -1)
                throw new RuntimeException("Only one document root element allowed");

            rootIndex = index;

        } // if
        else
            if (rootIndex >= index) ++rootIndex; // shift when inserting before the root

        super.onEvent(index, code, arg);

    } // onEvent
    
    /**
     * Reads the document and requires it to end afterwards.
     * 
     * @param sink EventReader
     */
    public final void finish(EventReader sink) throws IOException {
        super.finish(sink);

        if (sink.read().getType() != 8) // end of document
            throw new RuntimeException("Document end expected!");
    }

    
    
    /**
     * @return the root element
     */
    public final ElementNode getRootElement() {
        if (rootIndex == -1)
            throw new RuntimeException("Document has no root element!");
        
        return (ElementNode)super.elementAt(rootIndex);
    } // getRootElement


} // DocumentHandler
