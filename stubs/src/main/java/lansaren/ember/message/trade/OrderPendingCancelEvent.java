// Small replacement for outside code: event: cancel accepted for processing.
package lansaren.ember.message.trade;

public interface OrderPendingCancelEvent extends OrderEvent {
    CharSequence getRequestId();
    CharSequence getReason();
}
