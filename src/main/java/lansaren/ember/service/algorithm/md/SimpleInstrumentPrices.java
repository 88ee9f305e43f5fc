/*
 * Keeps the latest trade and best bid and offer for one instrument. onMarketMessage sends trade
 * and best bid/offer messages to their handlers and ignores other message types. All six values
 * start as Decimal64Utils.NULL, are converted from double on arrival, and are read through
 * getPrice, the final getters or hasPrice.
 */
package lansaren.ember.service.algorithm.md;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.timebase.api.messages.BestBidOfferMessageInfo;
import lansaren.timebase.api.messages.TradeMessageInfo;

public class SimpleInstrumentPrices extends AbstractInstrumentData {
    @Decimal
    private long            lastTradePrice = Decimal64Utils.NULL;
    @Decimal
    private long            lastTradeSize = Decimal64Utils.NULL;
    @Decimal
    private long            lastBidPrice = Decimal64Utils.NULL;
    @Decimal private long lastBidSize = Decimal64Utils.NULL;
    @Decimal private long lastOfferPrice = Decimal64Utils.NULL;
    @Decimal
    private long            lastOfferSize = Decimal64Utils.NULL;

    public SimpleInstrumentPrices(CharSequence symbol, InstrumentType instrumentType) {
        super(symbol, instrumentType);
    }

    @Decimal
    public long             getPrice(boolean isBid) {
        return isBid ? lastBidPrice : lastOfferPrice;
    }

    public boolean hasPrice() {
        // False until both a bid and an offer have been received, since the NULL starting values
        // count as NaN.
        return !Decimal64Utils.isNaN(lastBidPrice) && !Decimal64Utils.isNaN(lastOfferPrice);
    }

    @Override
    public void onMarketMessage(InstrumentMessage message) {
        if (message instanceof TradeMessageInfo)
            onTradeMessage((TradeMessageInfo) message);
        else if (message instanceof BestBidOfferMessageInfo)
            onBBOMessage((BestBidOfferMessageInfo) message);
    }

    protected void onBBOMessage(BestBidOfferMessageInfo bbo) {
        // Each side changes only when its size is present, and its price and size are replaced
        // together. A message with only an offer size leaves the bid untouched.
        if (bbo.hasBidSize()) {
            lastBidPrice = Decimal64Utils.fromDouble(bbo.getBidPrice());
            lastBidSize = Decimal64Utils.fromDouble(bbo.getBidSize());
        }

        if (bbo.hasOfferSize()) {
            lastOfferPrice = Decimal64Utils.fromDouble(bbo.getOfferPrice());
            lastOfferSize = Decimal64Utils.fromDouble(bbo.getOfferSize());
        }
    }

    protected void onTradeMessage(TradeMessageInfo trade) {
        // Every trade overwrites both values, with no presence check.
        lastTradePrice = Decimal64Utils.fromDouble(trade.getPrice());
        lastTradeSize = Decimal64Utils.fromDouble(trade.getSize());
    }

    @Decimal
    public final long getLastBidPrice() {
        return lastBidPrice;
    }

    @Decimal
    public final long getLastBidSize() {
        return lastBidSize;
    }

    @Decimal
    public final long getLastOfferPrice() {
        return lastOfferPrice;
    }

    @Decimal
    public final long getLastOfferSize() {
        return lastOfferSize;
    }

    @Decimal
    public final long getLastTradePrice() {
        return lastTradePrice;
    }

    @Decimal
    public final long getLastTradeSize() {
        return lastTradeSize;
    }

    @Override
    public String toString() {
        AsciiStringBuilder sb = new AsciiStringBuilder();
        // Prints size before price, e.g. "BID: 5 @ 100" followed directly by the ask part.
        sb.append("BID: ");
        sb.appendDecimal64(lastBidSize);
        sb.append(" @ ");
        sb.appendDecimal64(lastBidPrice);
        sb.append("ASK: ");
        sb.appendDecimal64(lastOfferSize);
        sb.append(" @ ");
        sb.appendDecimal64(lastOfferPrice);

        return sb.toString();
    }

}
