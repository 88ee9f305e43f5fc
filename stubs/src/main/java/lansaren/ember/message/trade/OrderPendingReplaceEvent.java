// Small replacement for outside code: event: replace accepted for processing.
package lansaren.ember.message.trade;

public interface OrderPendingReplaceEvent extends OrderEvent {
    CharSequence getOriginalOrderId();
}
