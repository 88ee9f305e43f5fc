// Small replacement for outside code: a settable event: order rejected.
package lansaren.ember.message.trade;

public class MutableOrderRejectEvent extends MutableOrderEvent implements OrderRejectEvent {
}
