// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.MessageConnection, which MicroEmulator 2.0.4
// lacks. mAdCall opens "sms://:<SMS-Port>" (a server connection) after an SMS push and reads the message with receive().
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    /**
     * Waits for the next message sent to this connection's port and returns it.
     * Throws InterruptedIOException if the connection is closed while waiting, IOException if it was already closed.
     */
    Message receive() throws IOException, InterruptedIOException;
}
