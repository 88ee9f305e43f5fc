// Small replacement for outside code: event: order replaced.
package lansaren.ember.message.trade;

public interface OrderReplaceEvent extends OrderEvent {
    CharSequence getOriginalOrderId();
}
