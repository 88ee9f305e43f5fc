/*
 * Tests the base algorithm through a minimal subclass, driving it only through its public handlers
 * and the recording ServerContext. The tests cover instrument creation from reference updates and
 * from the snapshot replayed by open, and the routing and counting of market messages. They also
 * cover resubscription on reconnect, binary replies, shutdown responses, timebase session status,
 * timers run from doLast, and last known prices. Each test builds its own algorithm on the
 * per-instance context, then checks what the context recorded.
 */
package lansaren.ember.service.algorithm;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.message.MutableShutdownRequest;
import lansaren.anvil.util.Factory;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.*;
import lansaren.ember.message.trade.*;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.message.trade.oms.MutableBinaryMessage;
import lansaren.ember.server.ServerContext;
import lansaren.ember.service.EmberConstants;
import lansaren.ember.service.algorithm.md.InstrumentDataFactory;
import lansaren.ember.service.algorithm.md.SimpleInstrumentPrices;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.timebase.api.messages.BestBidOfferMessage;
import lansaren.timebase.api.messages.TradeMessage;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class AbstractAlgorithmBaseTest {
    /**
     * Concrete algorithm with default cache settings, AlgoOrder parents and a new-order handler
     * that does nothing, so only the base class behaviour is exercised.
     */
    static class Algo extends SimplifiedAbstractAlgorithm<AlgoOrder> {
        Algo(ServerContext c) { super(c, OrdersCacheSettings.makeDefault()); }
        @Override protected Factory<AlgoOrder> createParentOrderFactory() { return AlgoOrder::new; }
        @Override protected void handleNewOrder(AlgoOrder order, OrderNewRequest request) { }
    }

    /**
     * JUnit 5 creates a new test instance per method by default, so each test starts with an empty
     * snapshot, counters and recorded messages.
     */
    final ServerContext ctx = new ServerContext("ALGO");

    /**
     * Sets the symbol and returns the same object typed as its concrete class, so an update can be
     * built inside an argument list.
     */
    static <U extends InstrumentUpdate> U update(U u, String symbol) {
        u.setSymbol(symbol);
        return u;
    }

    static <M extends InstrumentMessage> M on(M m, String symbol) {
        m.setSymbol(symbol);
        return m;
    }

    /**
     * Renders a Decimal64 value as text so several values can be checked in one string assertion.
     */
    static String dec(long v) {
        return Decimal64Utils.toString(v);
    }

    /** Instrument state comes from updates (subscribed to all) and from the snapshot replayed on open. */
    @Test
    void instrumentStateFromUpdatesAndSnapshot() {
        // With the subscription set to all, both the snapshot and later updates create
        // instruments; the next test shows the case without a market subscription.
        ctx.subscription.setSubscribedToAll(true);
        ctx.snapshot.add(update(new FutureUpdate(), "ESZ5"));
        Algo algo = new Algo(ctx);
        // The snapshot is replayed only by open, so before it the instrument does not exist.
        assertNull(algo.get("ESZ5"));
        algo.open();
        assertEquals(InstrumentType.FUTURE, algo.get("ESZ5").getInstrumentType());

        algo.onEquityUpdate(update(new EquityUpdate(), "AAPL"));
        assertEquals(InstrumentType.EQUITY, algo.get("AAPL").getInstrumentType());
    }

    /** Rule: without a market subscription the snapshot creates no instrument but reaches the known ones. */
    @Test
    void snapshotWithoutSubscriptionReachesKnownInstrumentsOnly() {
        List<String> seen = new ArrayList<>();
        // add returns the snapshot, so the two futures are queued in one chain.
        ctx.snapshot.add(update(new FutureUpdate(), "ESZ5")).add(update(new FutureUpdate(), "NQZ5"));
        ctx.setMarketSubscription(null);
        Algo algo = new Algo(ctx) {
            // The overridden factory records which instruments receive a future update from the
            // replayed snapshot.
            @Override protected InstrumentDataFactory<SimpleInstrumentPrices> createInstrumentDataFactory() {
                return (symbol, type) -> new SimpleInstrumentPrices(symbol, type) {
                    @Override public void onFutureUpdate(FutureUpdate u) { seen.add(u.getSymbol().toString()); }
                };
            }
        };
        // NQZ5 exists before open and ESZ5 does not, so replay creates nothing for ESZ5 and only
        // NQZ5's handler sees its update.
        algo.getOrCreate("NQZ5", InstrumentType.FUTURE);
        algo.open();
        assertNull(algo.get("ESZ5"));
        assertEquals(List.of("NQZ5"), seen);
    }

    /** BBO and trade messages reach SimpleInstrumentPrices; "Prices" counts every market message. */
    @Test
    void marketMessagesReachPricesAndAreCounted() {
        ctx.subscription.setSubscribedToAll(true);
        Algo algo = new Algo(ctx);
        algo.onEquityUpdate(update(new EquityUpdate(), "AAPL"));
        BestBidOfferMessage bbo = on(new BestBidOfferMessage(), "AAPL");
        bbo.setBidPrice(10.5);
        bbo.setBidSize(100);
        bbo.setOfferPrice(10.6);
        bbo.setOfferSize(200);
        algo.onMarketMessage(bbo);
        TradeMessage trade = on(new TradeMessage(), "AAPL");
        trade.setPrice(10.55);
        trade.setSize(5);
        algo.onMarketMessage(trade);
        // MSFT has no instrument, so this trade creates none but is still counted: the three
        // messages give a Prices count of 3.
        algo.onMarketMessage(on(new TradeMessage(), "MSFT"));

        SimpleInstrumentPrices p = algo.get("AAPL");
        // getPrice(true) is the bid side: bid 10.5 for 100 and offer 10.6 for 200 come back
        // unchanged from the BBO above.
        assertEquals("10.5 100 10.6 200", dec(p.getPrice(true)) + " " + dec(p.getLastBidSize()) + " "
                + dec(p.getPrice(false)) + " " + dec(p.getLastOfferSize()));
        assertEquals("10.55 5", dec(p.getLastTradePrice()) + " " + dec(p.getLastTradeSize()));
        assertEquals(3, ctx.counters.get("Prices").get());
        assertNull(algo.get("MSFT"));
    }

    /** A market data reconnect resubscribes every instrument held; a disconnect is logged. */
    @Test
    void reconnectResubscribesEveryInstrument() {
        ctx.subscription.setSubscribedToAll(true);
        Algo algo = new Algo(ctx);
        algo.onEquityUpdate(update(new EquityUpdate(), "AAPL"));
        algo.onFutureUpdate(update(new FutureUpdate(), "ESZ5"));
        algo.onCurrencyUpdate(update(new CurrencyUpdate(), "EURUSD"));
        // Each held instrument is resubscribed with its market data instrument type, so the
        // recorded map holds all three symbols.
        ctx.supplier.fireConnected();
        assertEquals(Map.of("AAPL", lansaren.qsrv.hf.pub.InstrumentType.EQUITY,
                "ESZ5", lansaren.qsrv.hf.pub.InstrumentType.FUTURE,
                "EURUSD", lansaren.qsrv.hf.pub.InstrumentType.CURRENCY), ctx.subscription.types);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // The disconnect message is printed to System.out, so output is captured and restored in
        // finally, even if the handler throws.
        System.setOut(new PrintStream(out, true));
        try {
            ctx.supplier.fireDisconnected();
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString().contains("Lost market data"), out.toString());
    }

    /** Binary reply, shutdown response, timebase session status, timers from doLast, last known price. */
    @Test
    void servicePlumbing() {
        Algo algo = new Algo(ctx);
        long client = AlphanumericCodec.encode("CLIENT");
        MutableBinaryMessage request = new MutableBinaryMessage();
        request.setSourceId(client);
        request.setCorrelationId(42);
        // The 7 written here does not reach the reply: the assertion below expects 0 at offset 0.
        algo.getBinaryMessageData().putInt(0, 7);
        algo.onBinaryMessage(request);
        // The reply echoes the correlation id and goes back to the requester's source id, with
        // this service as its source.
        BinaryMessage reply = ctx.binaryMessages.get(0);
        assertEquals(42, reply.getCorrelationId());
        assertEquals(client, reply.getDestinationId());
        assertEquals(ctx.getId(), reply.getSourceId());
        assertEquals(0, reply.getData().getInt(0));

        algo.onShutdownRequest(new MutableShutdownRequest());
        assertEquals(ctx.getId(), ctx.shutdownResponses.get(0).getServiceId());

        MutableSessionStatusEvent status = new MutableSessionStatusEvent();
        status.setSourceId(AlphanumericCodec.encode("VENUE"));
        status.setStatus(SessionStatus.DISCONNECTED);
        algo.onSessionStatusEvent(status);
        // A disconnect from a source other than TIMEBASE_SOURCE_ID is not counted as a timebase
        // disconnect.
        assertEquals(0, ctx.timebaseDisconnects);
        status.setSourceId(EmberConstants.TIMEBASE_SOURCE_ID);
        algo.onSessionStatusEvent(status);
        status.setStatus(SessionStatus.CONNECTED);
        algo.onSessionStatusEvent(status);
        // Only the two events from the timebase source count: one disconnect, then one reconnect.
        assertEquals(1, ctx.timebaseDisconnects);
        assertEquals(1, ctx.timebaseReconnects);

        List<String> fired = new ArrayList<>();
        algo.getTimer().schedule(100, (now, c) -> fired.add(c + "@" + now), "a");
        ctx.clock.set(150);
        // Once the clock is moved to 150 the timer is due; doLast returns 1 and the callback gets
        // the clock time and its cookie, giving "a@150".
        assertEquals(1, algo.doLast(0));
        assertEquals(List.of("a@150"), fired);

        // With bid 10 and offer 11 stored, a BUY is priced at the offer 11 and a SELL at the bid
        // 10.
        ctx.prices.put("AAPL", Decimal64Utils.fromLong(10), Decimal64Utils.fromLong(11));
        assertEquals(Decimal64Utils.fromLong(11), algo.getLastKnownPrice("AAPL", Side.BUY));
        assertEquals(Decimal64Utils.fromLong(10), algo.getLastKnownPrice("AAPL", Side.SELL));
    }
}
