/*
 * Tests that AbstractL2TradingAlgorithm keeps a FullOrderBook for each instrument and feeds it
 * from that instrument's package messages. Instruments are created by equity updates while
 * subscribed to all, and getOrderBook returns null for a symbol that has none. Level-one entries
 * carry an exchange id; the book keeps each exchange's last quote and reports the highest bid and
 * the lowest ask across exchanges.
 */
package lansaren.ember.service.algorithm.v2;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.Factory;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.server.ServerContext;
import lansaren.ember.service.algorithm.md.InstrumentDataFactory;
import lansaren.ember.service.algorithm.v2.order.OutboundOrder;
import lansaren.quoteflow.orderbook.FullOrderBook;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.universal.L1Entry;
import lansaren.timebase.api.messages.universal.PackageHeader;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AbstractL2TradingAlgorithmTest {
    static class Algo extends AbstractL2TradingAlgorithm<AbstractL2TradingAlgorithm.OrderBookState> {
        Algo(ServerContext c) { super(c); }
        @Override protected Factory<OutboundOrder> createOrderFactory() { return OutboundOrder::new; }
        @Override protected InstrumentDataFactory<AbstractL2TradingAlgorithm.OrderBookState> createInstrumentDataFactory() {
            // Each new instrument gets its own OrderBookState, and so its own order book.
            return (symbol, type) -> new OrderBookState(symbol, type);
        }
    }

    static L1Entry entry(String exchange, QuoteSide side, String price) {
        L1Entry e = new L1Entry();
        e.setExchangeId(AlphanumericCodec.encode(exchange));
        e.setSide(side);
        e.setPrice(Decimal64Utils.parse(price));
        return e;
    }

    static PackageHeader pkg(String symbol, L1Entry... entries) {
        PackageHeader pkg = new PackageHeader();
        pkg.setSymbol(symbol);
        for (L1Entry e : entries)
            pkg.getEntries().add(e);
        return pkg;
    }

    /**
     * Wraps a single quote from exchange "X" in a package.
     */
    static PackageHeader quote(String symbol, QuoteSide side, long price) {
        return pkg(symbol, entry("X", side, String.valueOf(price)));
    }

    /**
     * Creates one instrument per symbol; only these symbols get an order book.
     */
    static Algo algo(String... symbols) {
        ServerContext ctx = new ServerContext("ALGO");
        ctx.subscription.setSubscribedToAll(true);
        Algo algo = new Algo(ctx);
        for (String s : symbols) {
            EquityUpdate u = new EquityUpdate();
            u.setSymbol(s);
            algo.onEquityUpdate(u);
        }
        return algo;
    }

    /** getOrderBook(symbol) gives the instrument's own book, fed by its market messages. */
    @Test
    void orderBookPerInstrumentFedByMarketMessages() {
        Algo algo = algo("AAPL", "MSFT");
        algo.onMarketMessage(quote("AAPL", QuoteSide.BID, 10));
        algo.onMarketMessage(quote("AAPL", QuoteSide.ASK, 11));
        algo.onMarketMessage(quote("MSFT", QuoteSide.BID, 50));

        // The book is taken after the messages; with no order on AAPL, the MSFT bid of 50 does not
        // appear in it.
        FullOrderBook book = algo.getOrderBook("AAPL");
        assertEquals("AAPL", book.getSymbol());
        assertEquals(Decimal64Utils.fromLong(10), book.getBestBid());
        assertEquals(Decimal64Utils.fromLong(11), book.getBestAsk());
        assertEquals(Decimal64Utils.fromLong(50), algo.getOrderBook("MSFT").getBestBid());
        assertNull(algo.getOrderBook("IBM"));
    }

    @Test // each exchange's last L1 quote is kept: the best bid is the highest, the best ask the lowest
    void bestBidAndAskAcrossExchanges() {
        Algo algo = algo("AAPL");
        FullOrderBook book = algo.getOrderBook("AAPL");
        algo.onMarketMessage(pkg("AAPL", entry("NYSE", QuoteSide.BID, "10.11"), entry("NYSE", QuoteSide.ASK, "10.12")));
        algo.onMarketMessage(pkg("AAPL", entry("ARCA", QuoteSide.BID, "10.09"), entry("ARCA", QuoteSide.ASK, "10.14")));
        // NYSE holds the higher bid (10.11 over 10.09) and the lower ask (10.12 over 10.14).
        assertEquals(Decimal64Utils.parse("10.11"), book.getBestBid());
        assertEquals(Decimal64Utils.parse("10.12"), book.getBestAsk());
        // This replaces ARCA's 10.09 bid and now beats NYSE's 10.11; the package has no ask, so
        // ARCA's 10.14 ask stays and NYSE's 10.12 remains the best.
        algo.onMarketMessage(pkg("AAPL", entry("ARCA", QuoteSide.BID, "10.115")));
        assertEquals(Decimal64Utils.parse("10.115"), book.getBestBid());
        assertEquals(Decimal64Utils.parse("10.12"), book.getBestAsk());
    }
}
