// Small replacement for outside code: a settable event: cancel rejected.
package lansaren.ember.message.trade;

public class MutableOrderCancelRejectEvent extends MutableOrderEvent implements OrderCancelRejectEvent {
}
