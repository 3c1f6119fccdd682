// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.TextMessage, which MicroEmulator 2.0.4 lacks:
// an SMS whose payload is text. mAdCall only tests a received message for this type, so no member is declared.
package javax.wireless.messaging;

public interface TextMessage extends Message {
}
