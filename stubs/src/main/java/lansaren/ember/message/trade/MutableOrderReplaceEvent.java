// Small replacement for outside code: a settable event: order replaced.
package lansaren.ember.message.trade;

public class MutableOrderReplaceEvent extends MutableOrderEvent implements OrderReplaceEvent {
}
