// Small replacement for outside code: event: fill corrected.
package lansaren.ember.message.trade;

public interface OrderTradeCorrectEvent extends OrderEvent {
}
