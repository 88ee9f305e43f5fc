// Small replacement for outside code: a settable event: fill canceled.
package lansaren.ember.message.trade;

public class MutableOrderTradeCancelEvent extends MutableOrderEvent implements OrderTradeCancelEvent {
}
