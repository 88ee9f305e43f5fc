package lansaren.ember.service.algorithm.md;

import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.server.ServerContext;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SimpleMarketDataProcessorTest {
    /** Counts what it gets; throws for symbol "BAD". */
    static class State extends AbstractInstrumentData {
        int updates, messages;
        State(CharSequence symbol, InstrumentType type) { super(symbol, type); }
        @Override protected void update(InstrumentUpdate u) { check(); updates++; }
        @Override public void onMarketMessage(InstrumentMessage m) { check(); messages++; }
        void check() { if (getSymbol().equals("BAD")) throw new IllegalArgumentException("bad tick"); }
    }

    final ServerContext.ListMarketSubscription subscription = new ServerContext.ListMarketSubscription();
    final ServerContext.CountingErrorThrottler errors = new ServerContext.CountingErrorThrottler();
    final SimpleMarketDataProcessor<State> p = new SimpleMarketDataProcessor<>(subscription, 4, State::new, errors);

    static EquityUpdate equity(String symbol) {
        EquityUpdate u = new EquityUpdate();
        u.setSymbol(symbol);
        return u;
    }

    static InstrumentMessage message(String symbol) {
        InstrumentMessage m = new InstrumentMessage();
        m.setSymbol(symbol);
        return m;
    }

    /** Unknown instruments are created only when subscribed to all; known ones always get their updates. */
    @Test
    void createsUnknownInstrumentsOnlyWhenSubscribedToAll() {
        p.onEquityUpdate(equity("AAPL"));
        assertNull(p.get("AAPL"));
        StringBuilder reused = new StringBuilder("MSFT");
        State msft = p.getOrCreate(reused, InstrumentType.EQUITY);
        reused.setLength(0);
        p.onEquityUpdate(equity("MSFT"));
        assertEquals(1, msft.updates);

        subscription.setSubscribedToAll(true);
        p.onEquityUpdate(equity("AAPL"));
        assertEquals(1, p.get("AAPL").updates);
        assertEquals(1, msft.updates);

        SimpleMarketDataProcessor<State> noSubscription = new SimpleMarketDataProcessor<>(null, 4, State::new, errors);
        noSubscription.onEquityUpdate(equity("AAPL"));
        assertNull(noSubscription.get("AAPL"));
    }

    /** Errors from instrument state go to the ErrorThrottlerManager and processing goes on; unknown symbols are ignored. */
    @Test
    void instrumentErrorsReportedAndUnknownMessagesIgnored() {
        subscription.setSubscribedToAll(true);
        p.onEquityUpdate(equity("BAD"));
        p.onEquityUpdate(equity("GOOD"));
        p.onMarketMessage(message("BAD"));
        p.onMarketMessage(message("GOOD"));
        p.onMarketMessage(message("NEW"));
        assertEquals(List.of("BAD", "BAD"), errors.keys);
        assertEquals(1, p.get("GOOD").updates);
        assertEquals(1, p.get("GOOD").messages);
        assertNull(p.get("NEW"));
    }

    /** iterate visits every instrument while the predicate returns true, and stops at the first false. */
    @Test
    void iterateStopsAtFirstFalse() {
        for (String s : new String[] {"A", "B", "C"})
            p.getOrCreate(s, InstrumentType.EQUITY);
        List<String> seen = new ArrayList<>();
        assertTrue(p.iterate((s, c) -> seen.add(s.getSymbol()), null));
        assertFalse(p.iterate((s, stop) -> seen.add(s.getSymbol()) && !s.getSymbol().equals(stop), "B"));
        assertEquals(List.of("A", "B", "C", "A", "B"), seen);
    }
}
