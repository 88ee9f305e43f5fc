// Small replacement for outside code: a settable event: order canceled.
package lansaren.ember.message.trade;

public class MutableOrderCancelEvent extends MutableOrderEvent implements OrderCancelEvent {
}
