// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.TextMessage, which MicroEmulator 2.0.4 lacks:
// an SMS whose payload is text.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    /** The text the message carries, or null if it carries none. */
    String getPayloadText();
}
