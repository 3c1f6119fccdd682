import java.io.IOException;

/**
 * A malformed XML document: the message, the exception that caused it (or null)
 * and the line and column where it was found (-1 when unknown).
 */
public class AppException extends IOException {
    protected Exception chained;
    protected int line;
    protected int column;

    public AppException(String msg, Exception chained, int line, int column) {
        super((msg == null ? "XML parse error" : msg) + (line == -1 ? "" : " @" + line + ":" + column));
        this.chained = chained;
        this.line = line;
        this.column = column;
    }

    public final int getLineNumber() {
        return line;
    }

    public final int getColumnNumber() {
        return column;
    }

    public final Exception getChained() {
        return chained;
    }

    public void printStackTrace() {
        super.printStackTrace();
        if (chained != null) {
            chained.printStackTrace();
        }
    }
}
