// Part of the SMS stand-in (see SmsCenter): a received text SMS, JSR-120 javax.wireless.messaging.TextMessage.
package standin.sms;

import javax.wireless.messaging.TextMessage;

public final class SmsTextMessage implements TextMessage {

    private final String address;
    private final String text;
    private final long timestamp;

    /** A message from the sender's address (e.g. "sms://+15550100"), received now. */
    public SmsTextMessage(String address, String text) {
        this.address = address;
        this.text = text;
        this.timestamp = System.currentTimeMillis();
    }

    public String getPayloadText() {
        return text;
    }

    /** The sender's address. */
    public String getAddress() {
        return address;
    }

    /** When the message arrived, in milliseconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }
}
