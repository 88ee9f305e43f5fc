// Small replacement for outside code: event: cancel rejected.
package lansaren.ember.message.trade;

public interface OrderCancelRejectEvent extends OrderEvent {
    CharSequence getRequestId();
    CharSequence getReason();
}
