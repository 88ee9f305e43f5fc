// Small replacement for outside code: order side.
package lansaren.ember.message.trade;

public enum Side {
    BUY, SELL
}
