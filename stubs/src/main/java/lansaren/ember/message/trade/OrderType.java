// Small replacement for outside code: order type.
package lansaren.ember.message.trade;

public enum OrderType {
    MARKET, LIMIT, STOP, STOP_LIMIT
}
