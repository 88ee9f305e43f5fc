// Small replacement for outside code: a settable order status request.
package lansaren.ember.message.trade;

public class MutableOrderStatusRequest extends MutableOrderRequest implements OrderStatusRequest {
}
