// Small replacement for outside code: event: replace rejected.
package lansaren.ember.message.trade;

public interface OrderReplaceRejectEvent extends OrderEvent {
    CharSequence getOriginalOrderId();
    CharSequence getReason();
}
