// Small replacement for outside code: sizes of the orders cache.
package lansaren.ember.service.oms.cache;

public class OrdersCacheSettings {
    private final int initialActiveOrdersCacheSize;
    private final int maxInactiveOrdersCacheSize;

    public OrdersCacheSettings(int initialActive, int maxInactive) {
        this.initialActiveOrdersCacheSize = initialActive;
        this.maxInactiveOrdersCacheSize = maxInactive;
    }

    public static OrdersCacheSettings makeDefault() {
        return new OrdersCacheSettings(64, 1024);
    }

    public int getInitialActiveOrdersCacheSize() {
        return initialActiveOrdersCacheSize;
    }

    public int getMaxInactiveOrdersCacheSize() {
        return maxInactiveOrdersCacheSize;
    }
}
