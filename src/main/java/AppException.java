import java.io.IOException;

/**
 * A malformed XML document: the message with the line and column where it was found
 * (-1 when unknown), and the exception that caused it (or null).
 */
public class AppException extends IOException {
    protected Exception chained;

    public AppException(String msg, Exception chained, int line, int column) {
        super((msg == null ? "XML parse error" : msg) + (line == -1 ? "" : " @" + line + ":" + column));
        this.chained = chained;
    }

    public void printStackTrace() {
        // The cause's trace is printed after this exception's own.
        super.printStackTrace();
        if (chained != null) {
            chained.printStackTrace();
        }
    }
}
