// Small replacement for outside code: request to replace an order.
package lansaren.ember.message.trade;

public interface OrderReplaceRequest extends OrderEntryRequest {
    CharSequence getOriginalOrderId();
}
