// Part of the SMS stand-in (see SmsCenter): a JSR-120 server MessageConnection, "sms://:<port>", that receives the
// messages SmsCenter holds for its port.
package standin.sms;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;

public final class SmsConnection implements MessageConnection {

    private final SmsCenter center;
    private final int port;
    private boolean closed;

    SmsConnection(SmsCenter center, int port) {
        this.center = center;
        this.port = port;
    }

    /** Waits for the next message to this port; InterruptedIOException if the connection is closed meanwhile. */
    public Message receive() throws IOException {
        synchronized (center) {
            if (closed) {
                throw new IOException("connection closed");
            }
            Message message;
            while ((message = center.take(port)) == null) {
                try {
                    center.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException("interrupted");
                }
                if (closed) {
                    throw new InterruptedIOException("connection closed while receiving");
                }
            }
            return message;
        }
    }

    public void close() {
        synchronized (center) {
            closed = true;
            center.notifyAll();
        }
    }
}
