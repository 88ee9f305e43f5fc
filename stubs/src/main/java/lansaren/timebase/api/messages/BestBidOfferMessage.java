// Small replacement for outside code: best bid and offer (NaN = not set).
package lansaren.timebase.api.messages;

import lansaren.qsrv.hf.pub.InstrumentMessage;

public class BestBidOfferMessage extends InstrumentMessage implements BestBidOfferMessageInfo {
    private double bidPrice;
    private double bidSize;
    private double offerPrice;
    private double offerSize;

    public double getBidPrice() { return bidPrice; }
    public void setBidPrice(double v) { bidPrice = v; }
    public double getBidSize() { return bidSize; }
    public void setBidSize(double v) { bidSize = v; }
    public double getOfferPrice() { return offerPrice; }
    public void setOfferPrice(double v) { offerPrice = v; }
    public double getOfferSize() { return offerSize; }
    public void setOfferSize(double v) { offerSize = v; }
    /**
     * Sizes start at 0.0 here, not NaN as in the library, so both return true.
     */
    public boolean hasBidSize() { return !Double.isNaN(bidSize); }
    public boolean hasOfferSize() { return !Double.isNaN(offerSize); }
}
