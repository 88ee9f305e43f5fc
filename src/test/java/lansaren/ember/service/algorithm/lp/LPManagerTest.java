/*
 * Tests the eligible-LP setting parser, the order capabilities and time-in-force choice of an
 * exchange, and LPManager's per-exchange session tracking. The setting is a comma list of entries
 * with one, two or four colon-separated parts: exchange, connector, then a source and account that
 * are read back together as "source:account". LPManager holds one LPInfo per configured exchange,
 * keyed by the encoded exchange name, and updates its connected flag and reject counter from
 * session status events.
 */
package lansaren.ember.service.algorithm.lp;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.trade.MutableSessionStatusEvent;
import lansaren.ember.message.trade.SessionStatus;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.server.ServerContext;
import lansaren.ember.service.algorithm.lp.ExchangeInfo.OrderTypeDefinition;
import org.junit.jupiter.api.Test;

import java.util.List;

import static lansaren.ember.message.trade.OrderType.*;
import static lansaren.ember.message.trade.TimeInForce.*;
import static org.junit.jupiter.api.Assertions.*;

/** LP configuration, capabilities and LP session status. */
class LPManagerTest {
    /**
     * The encoded id of exchange "LPA", as status events and lookups use it.
     */
    static final long LPA = AlphanumericCodec.encode("LPA");

    /**
     * A session status event whose source id is the encoded exchange name, the key LPManager looks
     * LPs up by.
     */
    static MutableSessionStatusEvent status(String exchange, SessionStatus s) {
        MutableSessionStatusEvent e = new MutableSessionStatusEvent();
        e.setSourceId(AlphanumericCodec.encode(exchange));
        e.setStatus(s);
        return e;
    }

    @Test
    void eligibleLPsAndSessionStatusOfLPs() {
        EligibleLPsInfo lps = new EligibleLPsInfo();
        lps.setEligibleLPs("LPA:c1,LPB:c2:src:acc");
        // Exchange ids keep the order of the setting.
        assertEquals(List.of(LPA, AlphanumericCodec.encode("LPB")), lps.getExchangeIds());
        EligibleLPsInfo.EligibleLP lp = lps.getEligibleLP("LPB");
        AsciiStringBuilder account = new AsciiStringBuilder();
        lp.getAccountID(account);
        assertEquals("c2 src:acc", lp.getConnectorName() + " " + account);

        LPManager manager = new LPManager(new ServerContext("ALGO").getLogger(), List.of(new ExchangeInfo("LPA"), new ExchangeInfo("LPB")));
        LPInfo a = manager.getLPByExchangeId(LPA);
        assertFalse(a.isConnected());
        manager.onSessionStatusEvent(status("LPA", SessionStatus.CONNECTED));
        assertTrue(a.isConnected());
        assertFalse(manager.getLPByExchangeId(AlphanumericCodec.encode("LPB")).isConnected());
        // incrementRejectsCounter returns the new count: 1, then 2.
        assertEquals(1, a.incrementRejectsCounter());
        assertEquals(2, a.incrementRejectsCounter());
    }

    @Test // eligible LP format errors and lookups
    void eligibleLPsFormatRules() {
        EligibleLPsInfo lps = new EligibleLPsInfo();
        // Rejected forms: spaces, empty or trailing entries, an empty exchange, three parts, an
        // empty part, five parts.
        for (String bad : new String[] {"LPA, LPB", "LPA,,LPB", "LPA,", ":c1", "LPA:c1:src", "LPA:c1::acc", "LPA:c:s:a:x"}) {
            assertThrows(IllegalArgumentException.class, () -> lps.setEligibleLPs(bad), bad);
            // A failed parse leaves the list empty.
            assertTrue(lps.isEmpty(), bad);
        }
        // An empty string parses to an empty list without error.
        lps.setEligibleLPs("");
        assertTrue(lps.isEmpty() && lps.getExchangeIds().isEmpty());
        lps.setEligibleLPs("LPB:c2:src:acc,LPA");
        assertNull(lps.getEligibleLP("LPC"));
        EligibleLPsInfo.EligibleLP lp = lps.getEligibleLP("LPA");
        AsciiStringBuilder account = new AsciiStringBuilder();
        lp.getAccountID(account);
        // An exchange-only entry has an empty connector and an empty account.
        assertEquals("LPA||", lp.getExchangeName() + "|" + lp.getConnectorName() + "|" + account);
        EligibleLPsInfo copy = new EligibleLPsInfo();
        copy.copyFrom(lps);
        lps.clear();
        // The copy keeps its entries and their order after the source is cleared.
        assertEquals(List.of(AlphanumericCodec.encode("LPB"), LPA), copy.getExchangeIds());
        assertEquals("c2", copy.getEligibleLP("LPB").getConnectorName().toString());
        assertTrue(lps.isEmpty() && lps.getExchangeIds().isEmpty());
    }

    @Test // capabilities and time-in-force choice
    void timeInForceChoice() {
        ExchangeInfo none = new ExchangeInfo("LPA");
        // With no definitions, LIMIT DAY counts as supported, but not in smart mode, and MARKET
        // DAY is not supported for execution.
        assertTrue(none.isOrderSupported(LIMIT, DAY));
        assertFalse(none.isOrderSupportedInSmartMode(LIMIT, DAY));
        assertFalse(none.isSupportForExecution(MARKET, DAY));

        ExchangeInfo full = new ExchangeInfo("LPB", false, true, false, new OrderTypeDefinition(MARKET, GOOD_TILL_CANCEL, FILL_OR_KILL),
                new OrderTypeDefinition(LIMIT, IMMEDIATE_OR_CANCEL, GOOD_TILL_CANCEL), new OrderTypeDefinition(STOP, (TimeInForce[]) null));
        // MARKET gets FOK, its first listed time in force other than GTC; market-as-limit takes
        // IOC from the LIMIT definition; a limit at GTC keeps GTC, and DAY, not listed, gives
        // null.
        assertEquals(FILL_OR_KILL, full.getTimeInForceForMarketOrderExecution());
        assertEquals(IMMEDIATE_OR_CANCEL, full.getTimeInForceForMarketAsLimitOrderExecution());
        assertEquals(GOOD_TILL_CANCEL, full.getTimeInForceForLimitOrderExecution(GOOD_TILL_CANCEL));
        assertNull(full.getTimeInForceForLimitOrderExecution(DAY));
        // A definition with null times in force accepts any of them, as STOP at the close shows.
        assertTrue(full.isOrderSupported(STOP, AT_THE_CLOSE) && full.isOrderSupportedInSmartMode(LIMIT, IMMEDIATE_OR_CANCEL));
        assertFalse(full.isOrderSupported(MARKET, DAY) || full.isSupportForExecution(STOP, DAY));

        ExchangeInfo fallback = new ExchangeInfo("LPC", false, true, false, new OrderTypeDefinition(MARKET, DAY),
                new OrderTypeDefinition(LIMIT, FILL_OR_KILL, DAY));
        // With DAY as the only MARKET choice, no market time in force is returned, yet MARKET DAY
        // execution is supported.
        assertNull(fallback.getTimeInForceForMarketOrderExecution());
        assertTrue(fallback.isSupportForExecution(MARKET, DAY));
        // A limit at IOC falls back to FOK; at GTC it falls back to DAY.
        assertEquals(FILL_OR_KILL, fallback.getTimeInForceForLimitOrderExecution(IMMEDIATE_OR_CANCEL));
        assertEquals(DAY, fallback.getTimeInForceForLimitOrderExecution(GOOD_TILL_CANCEL));
        // Without a MARKET definition, MARKET DAY cannot be executed.
        assertFalse(new ExchangeInfo("LPD", false, true, false, new OrderTypeDefinition(LIMIT, DAY)).isSupportForExecution(MARKET, DAY));

        ExchangeInfo symbols = new ExchangeInfo("LPE", "BTCUSD");
        // A symbol list limits support to its symbols; an exchange built without one accepts any
        // symbol.
        assertTrue(symbols.isSymbolSupported("BTCUSD") && none.isSymbolSupported("ETHUSD"));
        assertFalse(symbols.isSymbolSupported("ETHUSD"));
    }

    @Test // status resets reject counter, unknown exchange added, unknown id
    void sessionStatusRules() {
        LPManager manager = new LPManager(new ServerContext("ALGO").getLogger(), List.of(new ExchangeInfo("LPA")));
        LPInfo a = manager.getLPByExchangeId(LPA);
        manager.onSessionStatusEvent(status("LPA", SessionStatus.CONNECTED));
        a.incrementRejectsCounter();
        // A repeated CONNECTED status resets the reject counter to 0.
        manager.onSessionStatusEvent(status("LPA", SessionStatus.CONNECTED));
        assertEquals(0, a.getRejectsCounter());
        manager.onSessionStatusEvent(status("LPA", SessionStatus.DISCONNECTED));
        assertFalse(a.isConnected());
        assertNull(manager.getLPByExchangeId(AlphanumericCodec.encode("LPX")));
        // A status from an exchange not yet known adds it, marked connected.
        manager.onSessionStatusEvent(status("LPX", SessionStatus.CONNECTED));
        assertTrue(manager.getLPByExchangeId(AlphanumericCodec.encode("LPX")).isConnected());
    }
}
