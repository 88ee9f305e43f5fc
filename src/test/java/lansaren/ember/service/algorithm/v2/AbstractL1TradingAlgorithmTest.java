/*
 * Tests that AbstractL1TradingAlgorithm keeps the last bid, offer and trade price for each
 * instrument. An equity update creates the state while the algorithm is subscribed to all. A
 * package message then updates the state entry by entry, so the last entry of each kind wins. A
 * standalone trade message does not change the stored trade, as the final assertion shows.
 */
package lansaren.ember.service.algorithm.v2;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.Factory;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.server.ServerContext;
import lansaren.ember.service.algorithm.md.InstrumentDataFactory;
import lansaren.ember.service.algorithm.v2.AbstractL1TradingAlgorithm.L1InstrumentState;
import lansaren.ember.service.algorithm.v2.order.OutboundOrder;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.TradeMessage;
import lansaren.timebase.api.messages.universal.L1Entry;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.timebase.api.messages.universal.TradeEntry;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AbstractL1TradingAlgorithmTest {
    static class Algo extends AbstractL1TradingAlgorithm<L1InstrumentState, OutboundOrder> {
        Algo(ServerContext c) { super(c); }
        @Override protected Factory<OutboundOrder> createOrderFactory() { return OutboundOrder::new; }
        @Override protected InstrumentDataFactory<L1InstrumentState> createInstrumentDataFactory() { return L1InstrumentState::new; }
        /**
         * Returns null when no state exists for the symbol.
         */
        L1InstrumentState state(String symbol) { return get(symbol); }
    }

    /**
     * Builds a level-one quote entry with a whole-number price.
     */
    static L1Entry quote(QuoteSide side, long price) {
        L1Entry e = new L1Entry();
        e.setSide(side);
        e.setPrice(Decimal64Utils.fromLong(price));
        return e;
    }

    /** Last bid, offer and trade come from the package entries; the last entry of a side wins. */
    @Test
    void keepsLastBidOfferTradeFromPackageEntries() {
        ServerContext ctx = new ServerContext("ALGO");
        ctx.subscription.setSubscribedToAll(true);
        Algo algo = new Algo(ctx);
        EquityUpdate u = new EquityUpdate();
        u.setSymbol("AAPL");
        // Creates the AAPL state because the subscription accepts every symbol.
        algo.onEquityUpdate(u);
        L1InstrumentState s = algo.state("AAPL");
        // All three prices start as Decimal64 NULL before any market data.
        assertTrue(Decimal64Utils.isNull(s.lastBid) && Decimal64Utils.isNull(s.lastOffer) && Decimal64Utils.isNull(s.lastTrade));

        PackageHeader pkg = new PackageHeader();
        pkg.setSymbol("AAPL");
        TradeEntry trade = new TradeEntry();
        trade.setPrice(Decimal64Utils.fromLong(12));
        // Two bid entries in one package: 9 then 10, so the stored bid must be 10.
        pkg.getEntries().add(quote(QuoteSide.BID, 9));
        pkg.getEntries().add(quote(QuoteSide.BID, 10));
        pkg.getEntries().add(quote(QuoteSide.ASK, 11));
        pkg.getEntries().add(trade);
        algo.onMarketMessage(pkg);
        assertEquals(Decimal64Utils.fromLong(10), s.lastBid);
        assertEquals(Decimal64Utils.fromLong(11), s.lastOffer);
        assertEquals(Decimal64Utils.fromLong(12), s.lastTrade);

        // A TradeMessage outside a package; the stored trade stays 12 after it.
        TradeMessage other = new TradeMessage();
        other.setSymbol("AAPL");
        other.setPrice(20);
        algo.onMarketMessage(other);
        assertEquals(Decimal64Utils.fromLong(12), s.lastTrade);
    }
}
