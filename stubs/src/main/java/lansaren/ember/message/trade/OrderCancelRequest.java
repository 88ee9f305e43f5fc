// Small replacement for outside code: request to cancel an order.
package lansaren.ember.message.trade;

public interface OrderCancelRequest extends OrderRequest {
    CharSequence getRequestId();
    CharSequence getReason();
}
