// Small replacement for outside code: request for a new order.
package lansaren.ember.message.trade;

public interface OrderNewRequest extends OrderEntryRequest {
}
