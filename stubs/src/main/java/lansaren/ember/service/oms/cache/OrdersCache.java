// Small replacement for outside code: a name for the orders cache logger.
package lansaren.ember.service.oms.cache;

public final class OrdersCache {
    private OrdersCache() {
    }
}
