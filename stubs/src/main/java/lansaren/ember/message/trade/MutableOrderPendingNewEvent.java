// Small replacement for outside code: a settable event: order accepted for processing.
package lansaren.ember.message.trade;

public class MutableOrderPendingNewEvent extends MutableOrderEvent implements OrderPendingNewEvent {
}
