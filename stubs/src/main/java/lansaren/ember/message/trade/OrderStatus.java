// Small replacement for outside code: order status carried by order events.
package lansaren.ember.message.trade;

public enum OrderStatus {
    PENDING_NEW, NEW, REJECTED, PENDING_CANCEL, CANCELED, PENDING_REPLACE, REPLACED, PARTIALLY_FILLED, COMPLETELY_FILLED, EXPIRED
}
