// Small replacement for outside code: a trade.
package lansaren.timebase.api.messages;

public interface TradeMessageInfo extends MarketMessageInfo {
    double getPrice();
    double getSize();
}
