// Part of the SMS stand-in (see SmsCenter): a received text SMS, JSR-120 javax.wireless.messaging.TextMessage.
package standin.sms;

import javax.wireless.messaging.TextMessage;

/**
 * Carries no text: -Dsms.text only decides whether one arrives.
 */
public final class SmsTextMessage implements TextMessage {
}
