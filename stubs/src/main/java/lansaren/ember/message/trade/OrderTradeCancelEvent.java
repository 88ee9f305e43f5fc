// Small replacement for outside code: event: fill canceled.
package lansaren.ember.message.trade;

public interface OrderTradeCancelEvent extends OrderEvent {
}
