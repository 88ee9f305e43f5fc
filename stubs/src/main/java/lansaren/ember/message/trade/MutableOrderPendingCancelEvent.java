// Small replacement for outside code: a settable event: cancel accepted for processing.
package lansaren.ember.message.trade;

public class MutableOrderPendingCancelEvent extends MutableOrderEvent implements OrderPendingCancelEvent {
}
