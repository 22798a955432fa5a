/*
 * Stand-in for the JSR 120 Wireless Messaging API, which no package registry serves: only the types
 * and members the game's SmsSender uses. The host supplies no sms:// connection, so no message is sent.
 */
package javax.wireless.messaging;

public interface Message {
}
