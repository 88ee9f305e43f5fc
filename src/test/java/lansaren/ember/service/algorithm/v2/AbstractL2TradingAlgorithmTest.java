package lansaren.ember.service.algorithm.v2;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.Factory;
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
            return (symbol, type) -> new OrderBookState(symbol, type);
        }
    }

    static PackageHeader quote(String symbol, QuoteSide side, long price) {
        L1Entry e = new L1Entry();
        e.setSide(side);
        e.setPrice(Decimal64Utils.fromLong(price));
        PackageHeader pkg = new PackageHeader();
        pkg.setSymbol(symbol);
        pkg.getEntries().add(e);
        return pkg;
    }

    /** Job 14: getOrderBook(symbol) gives the instrument's own book, fed by its market messages. */
    @Test
    void orderBookPerInstrumentFedByMarketMessages() {
        ServerContext ctx = new ServerContext("ALGO");
        ctx.subscription.setSubscribedToAll(true);
        Algo algo = new Algo(ctx);
        for (String s : new String[] {"AAPL", "MSFT"}) {
            EquityUpdate u = new EquityUpdate();
            u.setSymbol(s);
            algo.onEquityUpdate(u);
        }
        algo.onMarketMessage(quote("AAPL", QuoteSide.BID, 10));
        algo.onMarketMessage(quote("AAPL", QuoteSide.ASK, 11));
        algo.onMarketMessage(quote("MSFT", QuoteSide.BID, 50));

        FullOrderBook book = algo.getOrderBook("AAPL");
        assertEquals("AAPL", book.getSymbol());
        assertEquals(Decimal64Utils.fromLong(10), book.getBestBid());
        assertEquals(Decimal64Utils.fromLong(11), book.getBestAsk());
        assertEquals(Decimal64Utils.fromLong(50), algo.getOrderBook("MSFT").getBestBid());
        assertNull(algo.getOrderBook("IBM"));
    }
}
