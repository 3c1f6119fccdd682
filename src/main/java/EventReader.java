import java.io.IOException;

/**
 * A source of parse events (Tag) that TreeNode.parse builds the tree from.
 */
public abstract class EventReader {

    /**
     * @return the next event, and consumes it
     */
    public abstract Tag read() throws IOException;

    /**
     * @return the next event, without consuming it
     */
    public abstract Tag peek() throws IOException;
}
