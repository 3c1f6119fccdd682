// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.Message, which MicroEmulator 2.0.4 lacks.
// mAdCall only holds a received message and tests its type, so no member is declared.
package javax.wireless.messaging;

public interface Message {
}
