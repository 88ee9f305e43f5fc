// Small replacement for outside code: trading session status.
package lansaren.ember.message.trade;

public enum SessionStatus {
    CONNECTED, DISCONNECTED
}
