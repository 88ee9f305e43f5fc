/*
 * Checks that SimpleMarketDataProcessor passes market messages to the instrument state for their
 * symbol. An exception thrown by one state is reported through the error throttler under that
 * symbol, and messages for later symbols are still handled. Messages for a symbol that was never
 * created are dropped without creating state.
 */
package lansaren.ember.service.algorithm.md;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.server.ServerContext;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SimpleMarketDataProcessorTest {
    /** Counts what it gets; throws for symbol "BAD". */
    static class State extends AbstractInstrumentData {
        /**
         * Incremented only for messages that did not throw.
         */
        int messages;
        State(CharSequence symbol, InstrumentType type) { super(symbol, type); }
        @Override public void onMarketMessage(InstrumentMessage m) {
            if (getSymbol().equals("BAD")) throw new IllegalArgumentException("bad tick");
            messages++;
        }
    }

    /**
     * Records the key of each reported error for the assertions.
     */
    final ServerContext.CountingErrorThrottler errors = new ServerContext.CountingErrorThrottler();
    final SimpleMarketDataProcessor<State> p = new SimpleMarketDataProcessor<>(new ServerContext.ListMarketSubscription(), 4, State::new, errors);

    static InstrumentMessage message(String symbol) {
        InstrumentMessage m = new InstrumentMessage();
        m.setSymbol(symbol);
        return m;
    }

    /** Errors from instrument state go to the ErrorThrottlerManager and processing goes on; unknown symbols are ignored. */
    @Test
    void marketMessageErrorsReportedAndUnknownMessagesIgnored() {
        p.getOrCreate("BAD", InstrumentType.EQUITY);
        p.getOrCreate("GOOD", InstrumentType.EQUITY);
        // The exception is caught and reported, so the next two calls still run.
        p.onMarketMessage(message("BAD"));
        p.onMarketMessage(message("GOOD"));
        p.onMarketMessage(message("NEW"));
        // Only the throwing symbol is reported; the unknown "NEW" produces no error.
        assertEquals(List.of("BAD"), errors.keys);
        assertEquals(1, p.get("GOOD").messages);
        assertNull(p.get("NEW"));
    }
}
