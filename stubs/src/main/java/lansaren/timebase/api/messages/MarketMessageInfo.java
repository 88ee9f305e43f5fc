// Small replacement for outside code: a market data message.
package lansaren.timebase.api.messages;

public interface MarketMessageInfo {
}
