// Small replacement for outside code: holder of reusable trading messages.
package lansaren.ember.service.engine;

public class TradingMessages {
    private final int capacity;

    public TradingMessages(int capacity) {
        this.capacity = capacity;
    }
}
