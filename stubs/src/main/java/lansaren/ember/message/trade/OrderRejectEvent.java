// Small replacement for outside code: event: order rejected.
package lansaren.ember.message.trade;

public interface OrderRejectEvent extends OrderEvent {
    CharSequence getReason();
}
