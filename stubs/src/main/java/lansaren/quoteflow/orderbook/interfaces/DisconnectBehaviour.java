// Small replacement for outside code: what an order book does when a feed disconnects.
package lansaren.quoteflow.orderbook.interfaces;

public enum DisconnectBehaviour {
    CLEAR_EXCHANGE, KEEP_EXCHANGE
}
