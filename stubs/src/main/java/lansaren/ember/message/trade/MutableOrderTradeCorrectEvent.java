// Small replacement for outside code: a settable event: fill corrected.
package lansaren.ember.message.trade;

public class MutableOrderTradeCorrectEvent extends MutableOrderEvent implements OrderTradeCorrectEvent {
}
