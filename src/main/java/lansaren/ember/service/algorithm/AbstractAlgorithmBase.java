/*
 * Base for algorithm services that feeds market data messages and security-master instrument
 * updates into an optional per-instrument market data processor, built during construction from
 * the context's subscription. Each market message is counted before it is forwarded, and every
 * forwarding method drops its input when the processor is null. open replays the context's
 * instrument snapshot into the processor. When the market supplier reports a reconnect, every
 * instrument the processor holds is resubscribed. doLast drives a timer that subclasses reach
 * through getTimer, and binary requests are answered with one reused message and direct buffer.
 */
package lansaren.ember.service.algorithm;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.message.MutableShutdownResponse;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.service.AbstractService;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.counter.Counter;
import lansaren.anvil.util.timer.ExclusiveTimer;
import lansaren.anvil.util.timer.Timer;
import lansaren.calendar.TradingCalendar;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.trade.SessionStatus;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.message.trade.oms.MutableBinaryMessage;
import lansaren.ember.service.BinaryMessageHandler;
import lansaren.ember.service.EmberConstants;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.OrderMessageHandler;
import lansaren.ember.service.algorithm.md.InstrumentData;
import lansaren.ember.service.algorithm.md.InstrumentDataFactory;
import lansaren.ember.service.algorithm.md.MarketDataProcessor;
import lansaren.ember.service.algorithm.md.SimpleMarketDataProcessor;
import lansaren.ember.service.data.InstrumentInfo;
import lansaren.ember.service.oms.TradingUtils;
import lansaren.ember.service.price.api.PricingService;
import lansaren.gflog.Log;
import lansaren.qsrv.hf.pub.InstrumentMessage;

import java.util.function.BiPredicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractAlgorithmBase<Instrument extends InstrumentData> extends AbstractService
        implements Algorithm, ServiceWorkerAware, MarketSupplier.ConnectionListener {
    protected final Log                             LOGGER;

    protected final AlgorithmContext                context;

    /**
     * Timer fired from doLast; subclasses schedule their callbacks on it through getTimer.
     */
    private final ExclusiveTimer                    timer = new ExclusiveTimer(64);
    /**
     * Counter registered as "Prices"; onMarketMessage increments it for every message, even when
     * no processor exists.
     */
    private final Counter                           marketDataCounter;

    /**
     * Null when createMarketDataProcessor returns null; get then returns null, getOrCreate throws
     * and every update handler drops its input.
     */
    @Nullable
    protected final MarketDataProcessor<Instrument> marketDataProcessor;

    /**
     * The same message object and the 1024-byte direct buffer serve every binary response, so a
     * response must be handed off before the next getBinaryMessage call overwrites it.
     */
    private final MutableBinaryMessage              binaryMessage = new MutableBinaryMessage();
    private final MutableBuffer                     binaryMessageData = UnsafeBuffer.allocateDirect(1024);

    /**
     * Used with the processor's iterate on reconnect; returns true for every instrument, even when
     * there is no subscription to call.
     */
    private final BiPredicate<Instrument, Object>   resubscribeCallback;
    
    public AbstractAlgorithmBase(AlgorithmContext context) {
        super(context.getId(), context.getName());

        assert context.getLogger() != null;

        this.context = context;
        this.LOGGER = context.getLogger();

        this.marketDataCounter = context.getCounterFactory().newCounter("Prices");
        // createMarketDataProcessor, and through it createInstrumentDataFactory, is called from
        // this constructor, so subclass overrides run before the subclass's own fields are
        // initialized.
        this.marketDataProcessor = createMarketDataProcessor(context.getMarketSubscription());

        this.resubscribeCallback = (instrument, cookie) -> {
            // The subscription is read from the context on each call rather than captured at
            // construction.
            if (context.getMarketSubscription() != null) {
                // The instrument's security-master type is converted by TradingUtils into the type
                // that MarketSubscription.subscribe takes.
                context.getMarketSubscription().subscribe(instrument.getSymbol(), TradingUtils.convert(instrument.getInstrumentType()));
            }
            return true;
        };

        // Registering only when both a processor and a supplier exist is what lets onConnected
        // assert that the processor is non-null.
        if (marketDataProcessor != null && context.getMarketSupplier() != null) {
            context.getMarketSupplier().addConnectionListener(this);
        }
    }

    @Override
    public void open() {
        super.open();

        // Runs after the base service has opened.
        processInstrumentsSnapshot();
    }

    protected void processInstrumentsSnapshot() {
        if (marketDataProcessor != null) {
            InstrumentSnapshot instruments = context.getInstrumentSnapshot();

            // Replayed like live updates, with or without a subscription; the processor decides
            // which instruments it creates.
            if (instruments != null)
                instruments.forEach(marketDataProcessor);
        }
    }

    /**
     * Default processor wraps the context's subscription, which may be null, with capacity
     * argument 128 and the context's error throttler; an override may return null for an algorithm
     * that keeps no per-instrument data.
     */
    @Nullable
    protected MarketDataProcessor<Instrument> createMarketDataProcessor(@Nullable MarketSubscription subscription) {
        return new SimpleMarketDataProcessor<>(subscription, 128, createInstrumentDataFactory(),
                context.getErrorThrottlerManager());
    }

    protected abstract InstrumentDataFactory<Instrument> createInstrumentDataFactory();

    protected final OrderMessageHandler getOMS() {
        return context.getOMS();
    }

    protected final BinaryMessageHandler getBinaryMessageHandler() {
        return context.getBinaryMessageHandler();
    }

    protected final PricingService getPricingService() {
        return context.getPricingService();
    }

    protected final TradingCalendar getTradingCalendar(String calendarCode) {
        return context.getTradingCalendar(calendarCode);
    }

    /**
     * Returns best available price from {@link PricingService} for given symbol.
     *
     * @param symbol Market symbol
     * @param side Order side
     * @return Buy or sell price
     */
    @Decimal
    protected long getLastKnownPrice(CharSequence symbol, Side side) {
        // Side.BUY requests the buy-side best price; every other side passes false.
        return getPricingService().getInstrumentPrices(symbol).
                getBestAvailableMarketPrice(side == Side.BUY);
    }

    public int doLast(int workDone) {
        // Fires the timer against the current clock time, passing 32, and returns whatever the
        // timer reports.
        return timer.execute(currentTime(), 32);
    }

    protected final EpochClock getClock() {
        return context.getClock();
    }

    protected final Timer getTimer() {
        return timer;
    }

    @Timestamp
    protected final long currentTime() {
        return getClock().time();
    }

    /**
     * Answers immediately with a new response carrying this service's id; no cleanup is done
     * before replying.
     */
    public void onShutdownRequest(ShutdownRequest request) {
        MutableShutdownResponse response = new MutableShutdownResponse();
        response.setServiceId(id);
        context.getShutdownResponseHandler().onShutdownResponse(response);
    }

    @Override
    public void onMarketMessage(InstrumentMessage message) {
        // The counter is bumped before the null check, so it counts messages received, not
        // messages processed.
        marketDataCounter.incrementOrdered();

        if (marketDataProcessor != null)
            marketDataProcessor.onMarketMessage(message);
    }

    @Nullable
    protected Instrument get(CharSequence symbol) {
        // A null symbol or missing processor yields null instead of a lookup.
        return symbol != null && marketDataProcessor != null ? marketDataProcessor.get(symbol) : null;
    }

    @Nonnull
    protected Instrument getOrCreate(CharSequence symbol, InstrumentType instrumentType) {
        // Unlike get, a missing processor is an error here because the result is declared
        // non-null.
        if (marketDataProcessor == null)
            throw new IllegalStateException("Algorithm does not maintain per-instrument data");

        return marketDataProcessor.getOrCreate(symbol, instrumentType);
    }

    @Nonnull
    protected Instrument getOrCreate(InstrumentInfo instrumentInfo) {
        return getOrCreate(instrumentInfo.getSymbol(), instrumentInfo.getInstrumentType());
    }

    @Override
    public void onConnected() {
        assert marketDataProcessor != null;

        LOGGER.info("Market data feed restored - resubscribing");

        // Visits every instrument the processor holds with resubscribeCallback; the cookie
        // argument is null.
        marketDataProcessor.iterate(resubscribeCallback, null);
    }

    @Override
    public void onDisconnected() {
        LOGGER.info("Lost market data");
    }

    public void onSessionStatusEvent(SessionStatusEvent event) {
        // Only events from the TimeBase source are acted on; for that source, statuses other than
        // DISCONNECTED and CONNECTED are ignored.
        if (event.getSourceId() == EmberConstants.TIMEBASE_SOURCE_ID) {
            if (event.getStatus() == SessionStatus.DISCONNECTED) {
                context.onTimebaseDisconnected();
            } else if (event.getStatus() == SessionStatus.CONNECTED) {
                context.onTimebaseReconnected();
            }
        }
    }

    public void onKillSwitchEvent(KillSwitchEvent event) {
        // ignore
    }

    /**
     * Each security-master update below goes to the processor, which keeps instrument data
     * current; with no processor the update is dropped.
     */
    @Override
    public void onBondUpdate(BondUpdate update) {
        if (marketDataProcessor != null)
            marketDataProcessor.onBondUpdate(update);
    }

    @Override
    public void onCfdUpdate(CfdUpdate update) {
        if (marketDataProcessor != null)
            marketDataProcessor.onCfdUpdate(update);
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        if (marketDataProcessor != null)
            marketDataProcessor.onCurrencyUpdate(update);
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        if (marketDataProcessor != null)
            marketDataProcessor.onCustomInstrumentUpdate(update);
    }

    @Override
    public void onEquityUpdate(EquityUpdate update) {
        if (marketDataProcessor != null)
            marketDataProcessor.onEquityUpdate(update);
    }

    @Override
    public void onEtfUpdate(EtfUpdate update) {
        if (marketDataProcessor != null)
            marketDataProcessor.onEtfUpdate(update);
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
        if (marketDataProcessor != null)
            marketDataProcessor.onFutureUpdate(update);
    }

    @Override
    public void onIndexUpdate(IndexUpdate update) {
        if (marketDataProcessor != null)
            marketDataProcessor.onIndexUpdate(update);
    }

    @Override
    public void onOptionUpdate(OptionUpdate update) {
        if (marketDataProcessor != null)
            marketDataProcessor.onOptionUpdate(update);
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
        if (marketDataProcessor != null)
            marketDataProcessor.onSyntheticUpdate(update);
    }

    protected MutableBuffer getBinaryMessageData() {
        return binaryMessageData;
    }

    protected MutableBinaryMessage getBinaryMessage() {
        // reuse clears the message's previous fields before the shared buffer is reattached; the
        // buffer's bytes are not cleared, so callers write their own payload.
        binaryMessage.reuse();
        binaryMessage.setData(binaryMessageData);
        return binaryMessage;
    }

    @Override
    public void onBinaryMessage(BinaryMessage request) {
        // The default reply echoes the correlation id, swaps source and destination, stamps the
        // current time and carries a single zero int at offset 0 of the shared buffer.
        MutableBinaryMessage resp = getBinaryMessage();
        resp.setCorrelationId(request.getCorrelationId());
        resp.setSourceId(id);
        resp.setDestinationId(request.getSourceId());
        resp.setTimestamp(currentTime());
        resp.setData(binaryMessageData);
        binaryMessageData.putInt(0, 0);

        getBinaryMessageHandler().onBinaryMessage(resp);
    }
}
