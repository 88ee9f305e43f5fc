// Small replacement for outside code: event: order accepted for processing.
package lansaren.ember.message.trade;

public interface OrderPendingNewEvent extends OrderEvent {
}
