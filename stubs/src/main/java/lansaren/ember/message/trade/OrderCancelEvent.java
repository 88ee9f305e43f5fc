// Small replacement for outside code: event: order canceled.
package lansaren.ember.message.trade;

public interface OrderCancelEvent extends OrderEvent {
    CharSequence getRequestId();
    CharSequence getReason();
}
