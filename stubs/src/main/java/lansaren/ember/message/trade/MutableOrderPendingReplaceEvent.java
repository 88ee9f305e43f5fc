// Small replacement for outside code: a settable event: replace accepted for processing.
package lansaren.ember.message.trade;

public class MutableOrderPendingReplaceEvent extends MutableOrderEvent implements OrderPendingReplaceEvent {
}
