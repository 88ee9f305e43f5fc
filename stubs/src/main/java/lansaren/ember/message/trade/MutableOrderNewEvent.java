// Small replacement for outside code: a settable event: order accepted.
package lansaren.ember.message.trade;

public class MutableOrderNewEvent extends MutableOrderEvent implements OrderNewEvent {
}
