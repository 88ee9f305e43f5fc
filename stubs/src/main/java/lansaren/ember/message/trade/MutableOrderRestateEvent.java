// Small replacement for outside code: a settable event: order restated.
package lansaren.ember.message.trade;

public class MutableOrderRestateEvent extends MutableOrderEvent implements OrderRestateEvent {
}
