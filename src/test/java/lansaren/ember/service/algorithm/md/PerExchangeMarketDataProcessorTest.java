/*
 * Tests how PerExchangeMarketDataProcessor, driven through a minimal AbstractAlgorithm, turns
 * currency updates, security-master entries and fee schedules into trading attributes at
 * instrument and exchange level. An update for a plain symbol sets the instrument's own values. A
 * symbol with an exchange suffix fills that exchange's entry under the base instrument. Rounding
 * and getters that take an exchange id use the exchange entry first and fall back to the
 * instrument's values. Tests feed the algorithm through onCurrencyUpdate or load, read results
 * back from its Instr, and inspect the errors, metadata queries and fee schedules recorded on the
 * ServerContext.
 */
package lansaren.ember.service.algorithm.md;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.Factory;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.Side;
import lansaren.ember.server.ServerContext;
import lansaren.ember.service.algorithm.AbstractAlgorithm;
import lansaren.ember.service.algorithm.AlgoOrder;
import lansaren.ember.service.algorithm.MarketSubscription;
import lansaren.ember.service.algorithm.lp.ExchangeInfo;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.gflog.LogFactory;
import lansaren.securitymaster.messages.BinanceCurrency;
import lansaren.securitymaster.messages.CryptoCurrency;
import lansaren.timebase.api.messages.securities.GenericInstrument;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Instrument attributes, per-exchange data and rounding, security-master and fee loading. */
class PerExchangeMarketDataProcessorTest {
    /**
     * EX matches the ".EXCH" suffix used in update symbols and the "EXCH" fee schedule; OTHER
     * never gets an entry, so calls with it show the fallback to instrument-level values.
     */
    static final long EX = AlphanumericCodec.encode("EXCH"), OTHER = AlphanumericCodec.encode("OTHER");
    /**
     * Placed in a fee-schedule slot; in both fee tests the commission on that side still comes
     * from the update attribute or the security master.
     */
    static final long NULL = Decimal64Utils.NULL;

    /**
     * Instrument type whose per-exchange entries are PerExchangeAlgoInstrumentData objects keyed
     * by the encoded exchange id.
     */
    static class Instr extends AbstractInstrumentDataEx<PerExchangeAlgoInstrumentData> {
        Instr(CharSequence symbol, InstrumentType type) { super(symbol, type); }
        @Override protected PerExchangeAlgoInstrumentData createPerExchangeInstrument(long id) { return new PerExchangeAlgoInstrumentData(id); }
    }

    /** An algorithm keeping per-exchange instrument data, as a subclass on the server would. */
    static class Algo extends AbstractAlgorithm<AlgoOrder, Instr> {
        Algo(ServerContext c) { super(c, OrdersCacheSettings.makeDefault()); }
        @Override protected Factory<AlgoOrder> createParentOrderFactory() { return AlgoOrder::new; }
        @Override protected void handleNewOrder(AlgoOrder order, OrderNewRequest request) { }
        @Override protected InstrumentDataFactory<Instr> createInstrumentDataFactory() { return Instr::new; }
        /**
         * Swaps the algorithm's processor for the per-exchange one; load casts marketDataProcessor
         * back to this type, so both must stay in step.
         */
        @Override protected MarketDataProcessor<Instr> createMarketDataProcessor(MarketSubscription s) {
            return new PerExchangeMarketDataProcessor<>(s, 8, createInstrumentDataFactory(), context.getErrorThrottlerManager());
        }
        /**
         * Loads security-master and fee data for one exchange and the two fixed symbols; the test
         * after this helper shows the symbols are queried as "BTC/USD" and "ETH/USD".
         */
        void load(ServerContext c, ExchangeInfo exchange, boolean central) {
            ((PerExchangeMarketDataProcessor<?, ?>) marketDataProcessor).initializeSymbols(List.of(exchange),
                    c.getRemoteSecurityMetadataProvider(), c.getExchangeFeesProvider(), List.of("BTCUSD", "ETHUSD"), central);
        }
        /**
         * Returns null for a symbol with no instrument, which the routing assertions rely on.
         */
        Instr instr(String symbol) { return get(symbol); }
    }

    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty context
     * and algorithm.
     */
    final ServerContext ctx = new ServerContext("ALGO");
    final Algo algo = new Algo(ctx);

    static long d(String v) { return Decimal64Utils.parse(v); }
    /**
     * Joins Decimal64 values with single spaces so a whole set of attributes is checked against
     * one string.
     */
    static String s(long... v) {
        StringBuilder b = new StringBuilder();
        for (long x : v) b.append(b.length() > 0 ? " " : "").append(Decimal64Utils.toString(x));
        return b.toString();
    }
    /**
     * Attributes come as name/value pairs; an odd count makes attributes[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    static CurrencyUpdate update(String symbol, String tick, String... attributes) {
        CurrencyUpdate u = new CurrencyUpdate();
        u.setSymbol(symbol);
        u.setCurrency(AlphanumericCodec.encode("USD"));
        u.setBaseCurrency(AlphanumericCodec.encode("BTC"));
        if (tick != null) u.setTick(d(tick));
        for (int i = 0; i < attributes.length; i += 2) u.addAttribute(attributes[i], attributes[i + 1]);
        return u;
    }
    /**
     * Baseline instrument used by most tests: tick 0.5, a precision of 1 digit (step 0.1) and
     * minimum size 1.
     */
    Instr btc() {
        ctx.subscription.setSubscribedToAll(true);
        algo.onCurrencyUpdate(update("BTCUSD", "0.5", "orderSizePrecision", "1", "minOrderSize", "1"));
        return algo.instr("BTCUSD");
    }

    @Test
    void instrumentUpdateSetsAttributesAndQuantityIsRounded() {
        ctx.subscription.setSubscribedToAll(true);
        // The second "minOrderSize" with an empty value leaves the 0.01 set before it, and the
        // unknown "other" attribute is ignored.
        algo.onCurrencyUpdate(update("BTCUSD", "0.5", "minOrderSize", "0.01", "orderSizeCurrency", "USD", "orderSizePrecision", "3",
                "orderPricePrecision", "2", "takerCommission", "0.1", "makerCommission", "0.05", "other", "x", "minOrderSize", ""));
        Instr i = algo.instr("BTCUSD");
        // Digit counts become steps (3 gives 0.001, 2 gives 0.01), while commissions are divided
        // by 100 (0.1 gives 0.001, 0.05 gives 0.0005).
        assertEquals("0.5 0.01 0.001 0.01 0.001 0.0005", s(i.getTickSize(), i.getMinOrderSize(), i.getOrderSizePrecision(),
                i.getOrderPricePrecision(), i.getTakerCommission(), i.getMakerCommission()));
        // Set because orderSizeCurrency "USD" equals the update's term currency.
        assertTrue(i.isMinOrderSizeInTermCurrency());
        assertEquals("USD/BTC", AlphanumericCodec.decode(i.getTermCurrency()) + "/" + AlphanumericCodec.decode(i.getBaseCurrency()));
        // 1.2349 truncates to the 0.001 step as 1.234; 0.0099 truncates to 0.009, under the 0.01
        // minimum, and comes back as 0.
        assertEquals("1.234 0", s(i.roundAndCheckOrderQuantity(d("1.2349")), i.roundAndCheckOrderQuantity(d("0.0099"))));
    }

    @Test // bad tick rejected, bad numbers, kept attributes, NULL precision
    void badTicksAreReportedAndKeepState() {
        Instr i = btc();
        algo.onCurrencyUpdate(update("BTCUSD", "0", "minOrderSize", "5"));
        algo.onCurrencyUpdate(update("BTCUSD", "-0.1", "minOrderSize", "5"));
        algo.onCurrencyUpdate(update("BTCUSD", "0.25", "orderSizePrecision", "x"));
        // Each of the three updates reports one error keyed by its symbol, the first as an
        // IllegalArgumentException.
        assertEquals(List.of("BTCUSD", "BTCUSD", "BTCUSD"), ctx.errors.keys);
        assertInstanceOf(IllegalArgumentException.class, ctx.errors.errors.get(0));
        // The rejected zero and negative ticks dropped their whole update, so the minimum of 5
        // never applied; the third update kept its 0.25 tick but left the earlier 0.1 step in
        // place of "x".
        assertEquals("0.25 1 0.1", s(i.getTickSize(), i.getMinOrderSize(), i.getOrderSizePrecision()));
        algo.onCurrencyUpdate(update("BTCUSD", null, "minOrderSize", "abc", "orderSizeCurrency", "BTC"));
        // With no tick in the update the tick reads NaN, the unparsable minimum reads 0, and 0.35
        // truncates to the still-kept 0.1 step as 0.3 with no minimum to fail.
        assertEquals("NaN 0 0.1 0.3", s(i.getTickSize(), i.getMinOrderSize(), i.getOrderSizePrecision(), i.roundAndCheckOrderQuantity(d("0.35"))));
        assertFalse(i.isMinOrderSizeInTermCurrency());
        // An instrument that never received an update has no step, so quantities pass through
        // unchanged.
        Instr plain = new Instr("X", InstrumentType.CURRENCY);
        assertEquals("1.23456", s(plain.roundAndCheckOrderQuantity(d("1.23456"))));
    }

    @Test
    void exchangeUpdatesGoToPerExchangeEntriesAndRoundWithFallbacks() {
        Instr i = btc();
        // The ".EXCH" suffix sends these values to the EX entry of BTCUSD rather than to a new
        // instrument.
        algo.onCurrencyUpdate(update("BTCUSD.EXCH", "0.25", "orderSizePrecision", "2", "orderPricePrecision", "1",
                "minOrderSize", "0.5", "takerCommission", "0.2"));
        PerExchangeAlgoInstrumentData e = i.getPerExchangeInstrument(EX);
        assertEquals("0.25 0.01 0.1 0.5 0.002", s(e.getTickSize(), e.getOrderSizePrecision(), e.getOrderPricePrecision(),
                e.getMinOrderSize(), e.getTakerCommission()));
        assertNull(algo.instr("BTCUSD.EXCH"));
        assertNull(i.getPerExchangeInstrument(OTHER));
        // Instrument-level values are untouched by the exchange update.
        assertEquals("0.5 0.1 1", s(i.getTickSize(), i.getOrderSizePrecision(), i.getMinOrderSize()));
        // With EX the step is 0.01 and the minimum 0.5: 0.779 gives 0.77 and 0.499 gives 0.49,
        // which fails and comes back as 0; with OTHER the instrument's 0.1 step and minimum 1 give
        // 1.7 and 0 (0.9 is under 1).
        assertEquals("0.77 0 1.7 0", s(i.roundAndCheckOrderQuantity(d("0.779"), EX), i.roundAndCheckOrderQuantity(d("0.499"), EX),
                i.roundAndCheckOrderQuantity(d("1.79"), OTHER), i.roundAndCheckOrderQuantity(d("0.99"), OTHER)));
        // On EX the 0.1 price precision wins over the 0.25 tick, buying rounding down to 100.1 and
        // selling up to 100.2; OTHER uses the instrument's 0.5 tick, giving 100 and 100.5.
        assertEquals("100.1 100.2 100 100.5", s(i.roundPrice(d("100.17"), Side.BUY, EX), i.roundPrice(d("100.17"), Side.SELL, EX),
                i.roundPrice(d("100.17"), Side.BUY, OTHER), i.roundPrice(d("100.17"), Side.SELL, OTHER)));
        assertEquals("0.01 0.1 0.5 1", s(i.getOrderSizePrecision(EX), i.getOrderSizePrecision(OTHER), i.getMinOrderSize(EX), i.getMinOrderSize(OTHER)));
    }

    @Test // unknown symbols, bad per-exchange tick, zero minimum falls back, no step leaves values
    void perExchangeRoutingRules() {
        // No ETHUSD instrument exists yet, so the exchange update is dropped and creates nothing.
        algo.onCurrencyUpdate(update("ETHUSD.EXCH", "0.1"));
        assertNull(algo.instr("ETHUSD"));
        Instr i = btc();
        // Even with subscription to all turned off, exchange updates still reach the already known
        // BTCUSD.
        ctx.subscription.setSubscribedToAll(false);
        algo.onCurrencyUpdate(update("BTCUSD.EXCH", "0", "minOrderSize", "0"));
        // The rejected exchange tick is reported under the full suffixed symbol.
        assertEquals(List.of("BTCUSD.EXCH"), ctx.errors.keys);
        algo.onCurrencyUpdate(update("BTCUSD.EXCH", null, "minOrderSize", "0"));
        // A zero exchange minimum falls back to the instrument's minimum of 1, so 0.9 (already on
        // the 0.1 step) fails and returns 0.
        assertEquals("1 0", s(i.getMinOrderSize(EX), i.roundAndCheckOrderQuantity(d("0.9"), EX)));
        Instr plain = new Instr("X", InstrumentType.CURRENCY);
        plain.getOrCreatePerExchangeInstrument(EX);
        // getOrCreatePerExchangeInstrument returns the existing entry instead of replacing it.
        assertSame(plain.getPerExchangeInstrument(EX), plain.getOrCreatePerExchangeInstrument(EX));
        // With no tick or precision at either level, prices and quantities come back as given for
        // both sides and exchanges.
        assertEquals("100.17 100.17 1.2345", s(plain.roundPrice(d("100.17"), Side.BUY, EX), plain.roundPrice(d("100.17"), Side.SELL, OTHER),
                plain.roundAndCheckOrderQuantity(d("1.2345"), EX)));
    }

    @Test // fee schedule has priority over commission attributes
    void feeScheduleWinsOverCommissionAttributes() {
        Instr i = btc();
        // The maker attribute 0.3 becomes 0.003 before any fee schedule exists.
        algo.onCurrencyUpdate(update("BTCUSD.EXCH", null, "makerCommission", "0.3"));
        ctx.fees.schedule("EXCH").put("BTCUSD", NULL, d("0.0002"));
        algo.load(ctx, new ExchangeInfo("EXCH"), false);
        // Once the schedule is loaded these attributes no longer change either commission: taker
        // stays the schedule's 0.0002 and maker stays 0.003.
        algo.onCurrencyUpdate(update("BTCUSD.EXCH", null, "takerCommission", "0.5", "makerCommission", "0.5"));
        assertEquals("0.0002 0.003", s(i.getTakerCommission(EX), i.getMakerCommission(EX)));
    }

    /**
     * Security-master entry with fixed sizes, precisions and commissions; sizeCurrency decides the
     * term-currency flag or triggers the load error.
     */
    static BinanceCurrency crypto(String symbol, String sizeCurrency) {
        BinanceCurrency c = new BinanceCurrency();
        c.setSymbol(symbol);
        c.setCurrencyAlphanumeric(AlphanumericCodec.encode("USD"));
        c.setBaseCurrencyAlphanumeric(AlphanumericCodec.encode("BTC"));
        c.setOrderSizeCurrency(sizeCurrency);
        c.setMinOrderSize(d("0.001"));
        c.setOrderSizePrecision(d("0.0001"));
        c.setOrderPricePrecision(d("0.01"));
        c.setMultiplier(2);
        c.setMinNotionalValue(d("10"));
        c.setTakerCommission(d("0.003"));
        c.setMakerCommission(d("0.002"));
        return c;
    }

    @Test
    void securityMasterAndFeeScheduleFillPerExchangeData() {
        Instr i = btc();
        i.getOrCreatePerExchangeInstrument(EX).setMinNotionalApplyToMarket(false); // starts true: make the copy visible
        BinanceCurrency c = crypto("BTC/USD", "USD");
        c.setTick(0.5);
        c.setMinNotionalApplyToMarket(true);
        // Stored under the vendor id, so the lookup finds it only because the exchange carries
        // that vendor id.
        ctx.metadata.put("VENDOR", c);
        ctx.fees.schedule("EXCH").put("BTCUSD", NULL, d("0.001"));
        ExchangeInfo exchange = new ExchangeInfo("EXCH");
        exchange.setLansarenVendorId("VENDOR");
        algo.load(ctx, exchange, true);
        // The load queried new-style symbols converted from "BTCUSD" and "ETHUSD".
        assertArrayEquals(new String[] {"BTC/USD", "ETH/USD"}, ctx.metadata.lastSymbols);
        PerExchangeAlgoInstrumentData e = i.getPerExchangeInstrument(EX);
        // Values are copied as given, without the divide-by-100 applied to attributes; the taker
        // 0.001 comes from the fee schedule instead of the entry's 0.003, while the maker 0.002
        // comes from the entry.
        assertEquals("0.001 0.0001 0.01 0.5 2 10 0.001 0.002", s(e.getMinOrderSize(), e.getOrderSizePrecision(), e.getOrderPricePrecision(),
                e.getTickSize(), e.getMultiplier(), e.getMinNotionalValue(), e.getTakerCommission(), e.getMakerCommission()));
        assertTrue(e.isMinOrderSizeInTermCurrency());
        assertTrue(e.isMinNotionalApplyToMarket());
    }

    @Test // local exchange, skipped entries, tick from precision, bad size currency
    void securityMasterLoadingRules() {
        Instr i = btc();
        i.getOrCreatePerExchangeInstrument(EX);
        GenericInstrument generic = new GenericInstrument();
        generic.setSymbol("BTC/USD");
        CryptoCurrency unknown = crypto("ETH/USD", null);
        ctx.metadata.put("EXCH", generic, unknown, crypto("BTC/USD", null));
        // With these ExchangeInfo flags no security-master query is made, so lastVenue stays null.
        algo.load(ctx, new ExchangeInfo("EXCH", false, true, true), true);
        assertNull(ctx.metadata.lastVenue);
        algo.load(ctx, new ExchangeInfo("EXCH"), true);
        assertEquals("EXCH", ctx.metadata.lastVenue);
        PerExchangeAlgoInstrumentData e = i.getPerExchangeInstrument(EX);
        // The non-crypto entry is skipped; with no tick in the crypto entry the tick comes from
        // the 0.01 price precision, and without a fee schedule the taker is the entry's 0.003.
        assertEquals("0.01 0.003", s(e.getTickSize(), e.getTakerCommission()));
        assertFalse(e.isMinOrderSizeInTermCurrency());
        // The ETH/USD entry adds no instrument.
        assertNull(algo.instr("ETHUSD"));
        ctx.metadata.put("EXCH", crypto("BTC/USD", "EUR"));
        // An order size currency that matches neither USD nor BTC fails the whole load.
        assertThrows(IllegalArgumentException.class, () -> algo.load(ctx, new ExchangeInfo("EXCH"), true));
    }

    @Test // old/new currency symbology
    void currencySymbologyConversion() {
        // Six-letter "EURUSD" gains a slash, while "BTCUSDT" and the already slashed "ETH/BTC"
        // come back unchanged.
        assertArrayEquals(new String[] {"EUR/USD", "BTCUSDT", "ETH/BTC"}, OlderCurrencySymbologyConverter.convertFromDeprecatedSymbology(
                List.of("EURUSD", "BTCUSDT", "ETH/BTC"), LogFactory.getLog("test")));
        assertEquals("EURUSD", OlderCurrencySymbologyConverter.convertToDeprecatedSymbology("EUR/USD").toString());
        // A symbol already in the older form is returned as is.
        assertEquals("EURUSD", OlderCurrencySymbologyConverter.convertToDeprecatedSymbology("EURUSD").toString());
    }
}
