/*
 * Stand-in for the JSR 120 Wireless Messaging API (see Message.java).
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
