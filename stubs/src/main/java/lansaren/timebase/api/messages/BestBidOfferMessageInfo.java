// Small replacement for outside code: best bid and offer.
package lansaren.timebase.api.messages;

public interface BestBidOfferMessageInfo extends MarketMessageInfo {
    double getBidPrice();
    double getBidSize();
    double getOfferPrice();
    double getOfferSize();
    boolean hasBidSize();
    boolean hasOfferSize();
}
