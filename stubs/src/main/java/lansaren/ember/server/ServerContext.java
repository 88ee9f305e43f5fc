// Stand-in for the server that hosts algorithms: the algorithm context and its settable parts.
package lansaren.ember.server;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.ShutdownResponse;
import lansaren.anvil.service.ShutdownResponseHandler;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.counter.Counter;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.anvil.util.counter.SimpleCounter;
import lansaren.calendar.TradingCalendar;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.data.stream.MessageChannel;
import lansaren.data.stream.MessageSource;
import lansaren.ember.message.MessageBase;
import lansaren.ember.message.smd.*;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.service.BinaryMessageHandler;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.OrderMessageHandler;
import lansaren.ember.service.SessionEventHandler;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.MarketSubscription;
import lansaren.ember.service.algorithm.MarketSupplier;
import lansaren.ember.service.algorithm.SourcePoller;
import lansaren.ember.service.fees.ExchangeFeesProvider;
import lansaren.ember.service.fees.FeeScheduleLookup;
import lansaren.ember.service.price.api.InstrumentPrices;
import lansaren.ember.service.price.api.PricingService;
import lansaren.ember.util.CharSequenceSequence;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.LoadingOptions;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.StreamOptions;
import lansaren.qsrv.hf.tickdb.pub.topic.settings.TopicSettings;
import lansaren.securitymaster.InstrumentMetadataProvider;
import lansaren.timebase.api.messages.securities.GenericInstrument;

import java.util.*;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class ServerContext implements AlgorithmContext {
    private final long id;
    private final String name;
    private final Log log;
    public long term;
    public int timebaseDisconnects, timebaseReconnects;

    public final RecordingOMS oms = new RecordingOMS();
    public final ManualClock clock = new ManualClock();
    public final Counters counters = new Counters();
    public final RequestSequence requests = new RequestSequence("REQ");
    public final List<ShutdownResponse> shutdownResponses = new ArrayList<>();
    public final List<BinaryMessage> binaryMessages = new ArrayList<>();
    public final CountingErrorThrottler errors = new CountingErrorThrottler();
    public final StandInMarketSupplier supplier = new StandInMarketSupplier();
    public final ListMarketSubscription subscription = new ListMarketSubscription();
    public final ListInstrumentSnapshot snapshot = new ListInstrumentSnapshot();
    public final MapPricingService prices = new MapPricingService();
    public final MapInstrumentMetadataProvider metadata = new MapInstrumentMetadataProvider();
    public final MapExchangeFeesProvider fees = new MapExchangeFeesProvider();

    private final ShutdownResponseHandler shutdownResponseHandler;
    private final BinaryMessageHandler binaryMessageHandler;
    private final SessionEventHandler sessionEventHandler = new SessionEventHandler() { };
    private final CurrencyMetadataProvider currencyMetadataProvider = new CurrencyMetadataProvider() { };
    private MarketSubscription marketSubscription = subscription;

    public ServerContext(String name) {
        this.id = AlphanumericCodec.encode(name);
        this.name = name;
        this.log = LogFactory.getLog(name);
        this.shutdownResponseHandler = r -> {
            log.info("Shutdown response %s").with(r);
            shutdownResponses.add((ShutdownResponse) ((MessageBase) r).copy());
        };
        this.binaryMessageHandler = m -> {
            log.info("Binary message %s").with(m);
            binaryMessages.add((BinaryMessage) ((MessageBase) m).copy());
        };
    }

    public void setMarketSubscription(MarketSubscription s) { marketSubscription = s; }

    @Override public long getId() { return id; }
    @Override public String getName() { return name; }
    @Override public long getTerm() { return term; }
    @Override public Log getLogger() { return log; }
    @Override public OrderMessageHandler getOMS() { return oms; }
    @Override public ShutdownResponseHandler getShutdownResponseHandler() { return shutdownResponseHandler; }
    @Override public EpochClock getClock() { return clock; }
    @Override public MarketSupplier getMarketSupplier() { return supplier; }
    @Override public MarketSubscription getMarketSubscription() { return marketSubscription; }
    @Override public CounterFactory getCounterFactory() { return counters; }
    @Override public InstrumentSnapshot getInstrumentSnapshot() { return snapshot; }
    @Override public InstrumentMetadataProvider getRemoteSecurityMetadataProvider() { return metadata; }
    @Override public PricingService getPricingService() { return prices; }
    @Override public CurrencyMetadataProvider getCurrencyMetadataProvider() { return currencyMetadataProvider; }
    @Override public CharSequenceSequence getRequestSequence() { return requests; }
    /**
     * Any calendar code gives null in this stub, where the server looks up a trading calendar.
     */
    @Override public TradingCalendar getTradingCalendar(String calendarCode) { return null; }
    @Override public BinaryMessageHandler getBinaryMessageHandler() { return binaryMessageHandler; }
    @Override public ErrorThrottlerManager getErrorThrottlerManager() { return errors; }
    @Override public ExchangeFeesProvider getExchangeFeesProvider() { return fees; }
    @Override public SessionEventHandler getSessionEventHandler() { return sessionEventHandler; }
    /**
     * Fast cancel and fast replace are always off here, whatever the server's settings would say.
     */
    @Override public boolean isAllowFastCancel() { return false; }
    @Override public boolean isAllowFastReplace() { return false; }

    @Override public void onTimebaseDisconnected() { timebaseDisconnects++; log.info("Timebase disconnected"); }
    @Override public void onTimebaseReconnected() { timebaseReconnects++; log.info("Timebase reconnected"); }

    // TimeBase is a server of its own: no stand-in here.
    private static UnsupportedOperationException noTimeBase() { return new UnsupportedOperationException("No TimeBase in the stand-in server"); }
    /**
     * Each TimeBase call throws UnsupportedOperationException in this stub instead of opening a
     * channel, topic, poller or database handle on a TimeBase server.
     */
    @Override public MessageChannel<? super InstrumentMessage> createOutputChannel(String c) { throw noTimeBase(); }
    @Override public MessageChannel<? super InstrumentMessage> createOutputChannel(String c, Class... t) { throw noTimeBase(); }
    @Override public MessageChannel<? super InstrumentMessage> createOutputChannel(String c, BiConsumer<StreamOptions, LoadingOptions> f, Class... t) { throw noTimeBase(); }
    @Override public MessageChannel<? super InstrumentMessage> createOutputTopic(String c, BiConsumer<TopicSettings, LoadingOptions> f, Class... t) { throw noTimeBase(); }
    @Override public MessageSource<InstrumentMessage> createInputChannel(String c) { throw noTimeBase(); }
    @Override public MessageSource<InstrumentMessage> createInputChannel(String c, long t, SelectionOptions o) { throw noTimeBase(); }
    @Override public MessageSource<InstrumentMessage> createInputChannel(String c, long t, SelectionOptions o, String[] s, CharSequence[] y) { throw noTimeBase(); }
    @Override public SourcePoller createInputPoller(String c, Consumer<InstrumentMessage> h) { throw noTimeBase(); }
    @Override public SourcePoller createInputPoller(String c, long t, SelectionOptions o, String[] s, CharSequence[] y, Consumer<InstrumentMessage> h) { throw noTimeBase(); }
    @Override public DXTickDB _getTimeBase() { throw noTimeBase(); }

    /** A clock that shows the time it was last set to. */
    public static class ManualClock implements EpochClock {
        private long time;
        /**
         * Time stays 0 until set is called and never moves on its own, unlike a system epoch
         * clock.
         */
        @Override public long time() { return time; }
        public void set(long time) { this.time = time; }
    }

    /** Keeps one counter per name. */
    public static class Counters implements CounterFactory {
        private final Map<String, Counter> byName = new LinkedHashMap<>();
        @Override public Counter newCounter(String name) { return byName.computeIfAbsent(name, n -> new SimpleCounter()); }
        public Counter get(String name) { return byName.get(name); }
    }

    /** Gives prefix + 1, prefix + 2, ... */
    public static class RequestSequence implements CharSequenceSequence {
        private final String prefix;
        private int next;
        public RequestSequence(String prefix) { this.prefix = prefix; }
        @Override public CharSequence next() { return prefix + (++next); }
    }

    /** Logs and keeps every error reported to it. */
    public static class CountingErrorThrottler implements ErrorThrottlerManager {
        private static final Log LOG = LogFactory.getLog(CountingErrorThrottler.class);
        public final List<String> keys = new ArrayList<>();
        public final List<Throwable> errors = new ArrayList<>();
        /**
         * No error is held back here: repeats of one key are each kept and logged, where the
         * server's throttler limits repeated reports.
         */
        @Override public void onError(CharSequence key, Throwable error) {
            keys.add(String.valueOf(key));
            errors.add(error);
            LOG.warn("Error for %s: %s").with(key).with(error);
        }
    }

    /** A market supplier whose connect and disconnect are fired by hand. */
    public static class StandInMarketSupplier implements MarketSupplier {
        private final List<ConnectionListener> listeners = new ArrayList<>();
        @Override public void addConnectionListener(ConnectionListener l) { listeners.add(l); }
        /**
         * Connect and disconnect reach listeners only when a test calls these methods, since no
         * market data connection exists in this stub.
         */
        public void fireConnected() { for (ConnectionListener l : listeners) l.onConnected(); }
        public void fireDisconnected() { for (ConnectionListener l : listeners) l.onDisconnected(); }
    }

    /** Keeps subscribed symbols (with their types) in order. */
    public static class ListMarketSubscription implements MarketSubscription {
        private boolean subscribedToAll;
        public final Map<String, InstrumentType> types = new LinkedHashMap<>();
        public final List<String> sources = new ArrayList<>();
        public void setSubscribedToAll(boolean all) { subscribedToAll = all; }
        @Override public List<String> getSources() { return sources; }
        @Override public List<String> getSymbols() { return new ArrayList<>(types.keySet()); }
        @Override public boolean isSubscribedToAll() { return subscribedToAll; }
        @Override public boolean isSubscribedToAllInstruments() { return subscribedToAll; }
        @Override public void subscribe(CharSequence symbol, InstrumentType type) { types.put(symbol.toString(), type); }
        @Override public void unsubscribe(CharSequence symbol, InstrumentType type) { types.remove(symbol.toString()); }
    }

    /** Replays the added updates, in order, each through the handler method for its type. */
    public static class ListInstrumentSnapshot implements InstrumentSnapshot {
        public final List<InstrumentUpdate> updates = new ArrayList<>();
        public ListInstrumentSnapshot add(InstrumentUpdate update) { updates.add(update); return this; }
        @Override public void forEach(InstrumentUpdateHandler h) {
            for (InstrumentUpdate u : updates) {
                if (u instanceof BondUpdate) h.onBondUpdate((BondUpdate) u);
                else if (u instanceof CfdUpdate) h.onCfdUpdate((CfdUpdate) u);
                else if (u instanceof CurrencyUpdate) h.onCurrencyUpdate((CurrencyUpdate) u);
                else if (u instanceof CustomInstrumentUpdate) h.onCustomInstrumentUpdate((CustomInstrumentUpdate) u);
                else if (u instanceof EquityUpdate) h.onEquityUpdate((EquityUpdate) u);
                else if (u instanceof EtfUpdate) h.onEtfUpdate((EtfUpdate) u);
                else if (u instanceof FutureUpdate) h.onFutureUpdate((FutureUpdate) u);
                else if (u instanceof IndexUpdate) h.onIndexUpdate((IndexUpdate) u);
                else if (u instanceof OptionUpdate) h.onOptionUpdate((OptionUpdate) u);
                else if (u instanceof SyntheticUpdate) h.onSyntheticUpdate((SyntheticUpdate) u);
                else throw new IllegalArgumentException("Unknown instrument update type: " + u.getClass().getName());
            }
        }
    }

    /** Bid and ask by symbol: a buyer pays the ask, a seller gets the bid; null for unknown symbols. */
    public static class MapPricingService implements PricingService {
        private final Map<String, InstrumentPrices> bySymbol = new HashMap<>();
        public void put(String symbol, @Decimal long bid, @Decimal long ask) {
            bySymbol.put(symbol, buy -> buy ? ask : bid);
        }
        @Override public InstrumentPrices getInstrumentPrices(CharSequence symbol) { return bySymbol.get(String.valueOf(symbol)); }
    }

    /** Instruments by venue; remembers the last query. */
    public static class MapInstrumentMetadataProvider implements InstrumentMetadataProvider {
        private final Map<String, List<GenericInstrument>> byVenue = new HashMap<>();
        public String lastVenue;
        public String[] lastSymbols;
        public void put(String venue, GenericInstrument... instruments) { byVenue.put(venue, new ArrayList<>(Arrays.asList(instruments))); }
        @Override public List<GenericInstrument> getInstruments(String venue, String[] symbols) {
            lastVenue = venue;
            lastSymbols = symbols;
            List<GenericInstrument> all = byVenue.get(venue);
            if (all == null)
                return null;
            List<String> wanted = symbols == null ? null : Arrays.asList(symbols);
            List<GenericInstrument> result = new ArrayList<>();
            for (GenericInstrument i : all)
                if (wanted == null || wanted.contains(String.valueOf(i.getSymbol())))
                    result.add(i);
            return result;
        }
    }

    /** Fee schedules by exchange; schedule(exchange) creates one on first use. */
    public static class MapExchangeFeesProvider implements ExchangeFeesProvider {
        private final Map<Long, FeeSchedule> byExchange = new HashMap<>();
        public FeeSchedule schedule(String exchange) { return byExchange.computeIfAbsent(AlphanumericCodec.encode(exchange), e -> new FeeSchedule()); }
        @Override public FeeScheduleLookup getFeeSchedule(long exchangeId) { return byExchange.get(exchangeId); }
    }

    /** Maker and taker fees by symbol; NULL when absent. */
    public static class FeeSchedule implements FeeScheduleLookup {
        private final Map<String, long[]> bySymbol = new HashMap<>();
        public FeeSchedule put(String symbol, @Decimal long makerFee, @Decimal long takerFee) { bySymbol.put(symbol, new long[] {makerFee, takerFee}); return this; }
        @Override public long getMakerFee(CharSequence symbol) { return fee(symbol, 0); }
        @Override public long getTakerFee(CharSequence symbol) { return fee(symbol, 1); }
        private long fee(CharSequence symbol, int side) {
            long[] fees = bySymbol.get(String.valueOf(symbol));
            return fees == null ? Decimal64Utils.NULL : fees[side];
        }
    }
}
