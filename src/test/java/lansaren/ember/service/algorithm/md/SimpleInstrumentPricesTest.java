/*
 * Checks that SimpleInstrumentPrices keeps the last bid and offer from best-bid-offer messages and
 * reports a price only once both sides are known. Each side is taken from a message only when that
 * side's size is present, so a later message can update one side and leave the other as it was.
 */
package lansaren.ember.service.algorithm.md;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.timebase.api.messages.BestBidOfferMessage;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SimpleInstrumentPricesTest {
    /**
     * Prices and sizes are doubles; NaN marks a side as absent.
     */
    static BestBidOfferMessage bbo(double bid, double bidSize, double offer, double offerSize) {
        BestBidOfferMessage m = new BestBidOfferMessage();
        m.setSymbol("AAPL");
        m.setBidPrice(bid);
        m.setBidSize(bidSize);
        m.setOfferPrice(offer);
        m.setOfferSize(offerSize);
        return m;
    }

    /** A BBO side is updated only when its size is present; both sides needed for hasPrice. */
    @Test
    void updatesBboSideOnlyWhenSizePresent() {
        SimpleInstrumentPrices p = new SimpleInstrumentPrices("AAPL", InstrumentType.EQUITY);
        p.onMarketMessage(bbo(10, 1, Double.NaN, Double.NaN));
        // Only the bid side is known so far.
        assertFalse(p.hasPrice());
        // The NaN bid size leaves bid 10 in place and ignores price 9, while the offer side is now
        // filled.
        p.onMarketMessage(bbo(9, Double.NaN, 11, 2));
        assertTrue(p.hasPrice());
        assertEquals("10 1 11 2", Decimal64Utils.toString(p.getLastBidPrice()) + " " + Decimal64Utils.toString(p.getLastBidSize())
                + " " + Decimal64Utils.toString(p.getLastOfferPrice()) + " " + Decimal64Utils.toString(p.getLastOfferSize()));
    }
}
