// Small replacement for outside code: holder of reusable trading messages.
package lansaren.ember.service.engine;

public class TradingMessages {
    public TradingMessages(int capacity) {
    }
}
