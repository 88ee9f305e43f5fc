// Small replacement for outside code: a settable event: replace rejected.
package lansaren.ember.message.trade;

public class MutableOrderReplaceRejectEvent extends MutableOrderEvent implements OrderReplaceRejectEvent {
}
