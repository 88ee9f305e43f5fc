// Small replacement for outside code: event: order restated.
package lansaren.ember.message.trade;

public interface OrderRestateEvent extends OrderEvent {
}
