/*
 * Wraps a KXmlParser as an EventReader, turning each parser event into a Tag and tracking the open
 * elements through the owner links of Document. peek pulls one event ahead and caches it in next,
 * so a following read returns that same event. Each pull records the parser's line and column
 * before mapping the event, and checks the document's shape: a single root element, no text
 * outside it, and no end of input while an element is still open. Parser errors are rethrown as
 * AdCallException with the position taken from the parser's exception.
 */
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML document with the kXML2 pull parser and hands its events on as Tags:
 * Document (start tag), EndTag, text (128), whitespace (256) and end of document (8).
 * A malformed document ends in an AdCallException.
 */
public final class CallContext extends EventReader {
    int line;   // line of the last event
    int column; // column of the last event

    private KXmlParser parser = new KXmlParser();
    /**
     * Event fetched by peek but not yet consumed; read clears it.
     */
    private Tag next;
    /**
     * The innermost open start tag; its owner chain is the stack of enclosing elements.
     */
    private Document current;
    private boolean rooted; // the root element has started

    public CallContext(Reader reader) throws IOException {
        try {
            parser.setInput(reader);
        }
        catch (XmlPullParserException e) {
            throw new AdCallException(this, e.getMessage(), e);
        }
    }

    public final Tag peek() throws IOException {
        if (next == null)
            next = pull();
        return next;
    }

    public final Tag read() throws IOException {
        Tag event = peek();
        next = null;
        return event;
    }

    private Tag pull() throws IOException {
        try {
            int type = parser.next();
            line = parser.getLineNumber();
            column = parser.getColumnNumber();

            switch (type) {
            case XmlPullParser.START_TAG:
                // A null current after the root has started means the root has already closed,
                // e.g. a second <b/> after <a></a>.
                if (current == null && rooted)
                    throw new AdCallException(this, "Only one document root element allowed", null);
                rooted = true;
                Vector attributes = new Vector();
                for (int i = 0; i < parser.getAttributeCount(); i++)
                    attributes.addElement(new XmlValue(parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i)));
                current = new Document(current, parser.getNamespace(), parser.getName(), attributes, parser.isEmptyElementTag());
                return current;

            case XmlPullParser.END_TAG:
                // The end tag refers to the start tag it closes; moving to owner returns to the
                // parent, which is null after the root.
                EndTag end = new EndTag(16, current, parser.getNamespace(), parser.getName());
                current = current.owner;
                return end;

            case XmlPullParser.TEXT:
                // Whitespace is allowed around the root element, but other text there is refused.
                if (current == null && !parser.isWhitespace())
                    throw new AdCallException(this, "Text outside the root element", null);
                return new Tag(parser.isWhitespace() ? 256 : 128, parser.getText());

            default: // END_DOCUMENT
                if (current != null)
                    throw new AdCallException(this, "Unexpected end of document in <" + current.getLocalName() + ">", null);
                if (!rooted)
                    throw new AdCallException(this, "Document has no root element", null);
                return new Tag(8, null);
            }
        }
        catch (XmlPullParserException e) {
            // Takes the position from the parser's exception so the error reports where the parse
            // failed.
            line = e.getLineNumber();
            column = e.getColumnNumber();
            throw new AdCallException(this, e.getMessage(), e);
        }
    }
}
