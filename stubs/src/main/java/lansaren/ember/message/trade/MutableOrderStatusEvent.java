// Small replacement for outside code: a settable event: order status.
package lansaren.ember.message.trade;

public class MutableOrderStatusEvent extends MutableOrderEvent implements OrderStatusEvent {
}
