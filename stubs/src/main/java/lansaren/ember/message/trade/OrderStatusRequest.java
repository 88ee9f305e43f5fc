// Small replacement for outside code: request for the status of an order.
package lansaren.ember.message.trade;

public interface OrderStatusRequest extends OrderRequest {
}
