// Small replacement for outside code: event: order status.
package lansaren.ember.message.trade;

public interface OrderStatusEvent extends OrderEvent {
    boolean isOrderUnknown();
}
