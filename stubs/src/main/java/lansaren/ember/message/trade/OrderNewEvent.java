// Small replacement for outside code: event: order accepted.
package lansaren.ember.message.trade;

public interface OrderNewEvent extends OrderEvent {
}
