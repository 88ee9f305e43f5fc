/*
 * Keeps one instrument-data object per symbol in insertion order and forwards market data to it.
 * Every typed instrument update goes through route, which asks getInstrument for a handler and
 * calls the matching method on it. getInstrument creates missing instruments through the factory
 * only when the subscription covers all instruments; otherwise, and always for market messages,
 * only symbols already present receive data. Exceptions from lookup, creation or handling are
 * reported through onError, so one failing instrument does not stop later messages.
 */
package lansaren.ember.service.algorithm.md;

import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.algorithm.MarketSubscription;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.InstrumentMessage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps instrument state by symbol text (keys are copied, so callers may pass reused sequences) and
 * routes instrument updates and market messages to it. Errors thrown by instrument state are
 * reported to the error throttler and do not stop processing.
 */
public class SimpleMarketDataProcessor<T extends InstrumentData> implements MarketDataProcessor<T> {
    private static final Log LOG = LogFactory.getLog(SimpleMarketDataProcessor.class);

    /**
     * When null, no instrument is ever created from an update; only ones added through put or
     * getOrCreate receive data.
     */
    @Nullable
    protected final MarketSubscription subscription;
    private final Map<String, T> instruments;
    private final InstrumentDataFactory<T> dataFactory;
    @Nullable
    private final ErrorThrottlerManager errManager;

    public SimpleMarketDataProcessor(@Nullable MarketSubscription subscription, int expectedNumberOfInstruments,
                                     InstrumentDataFactory<T> dataFactory, @Nullable ErrorThrottlerManager errManager) {
        this.subscription = subscription;
        // The capacity avoids rehashing at the default load factor: 100 expected instruments give
        // 100 * 4 / 3 + 1 = 134, whose 0.75 threshold is 100.5; 0 gives the floor of 16. Insertion
        // order is what iterate follows.
        this.instruments = new LinkedHashMap<>(Math.max(16, expectedNumberOfInstruments * 4 / 3 + 1));
        this.dataFactory = dataFactory;
        this.errManager = errManager;
    }

    private static String key(CharSequence symbol) {
        return symbol.toString();
    }

    @Nullable
    @Override
    public T get(CharSequence symbol) {
        // A null symbol returns null before key, which would otherwise fail on the null.
        return symbol == null ? null : instruments.get(key(symbol));
    }

    @Override
    public void put(CharSequence symbol, T instrumentData) {
        // An existing entry for the same symbol is replaced.
        instruments.put(key(symbol), instrumentData);
    }

    @Nonnull
    @Override
    public T getOrCreate(CharSequence symbol, InstrumentType instrumentType) {
        // The key is converted once, and the same String is passed to the factory and used as the
        // map key.
        String key = key(symbol);
        T result = instruments.get(key);
        if (result == null) {
            result = dataFactory.create(key, instrumentType);
            instruments.put(key, result);
        }
        return result;
    }

    /** Visits instruments in insertion order; returns false when the predicate stopped it. */
    @Override
    public <C> boolean iterate(BiPredicate<T, C> proc, C context) {
        for (T instrument : instruments.values()) {
            if (!proc.test(instrument, context))
                return false;
        }
        return true;
    }

    /** Creates unknown instruments only when subscribed to all instruments. */
    @Nullable
    @Override
    public InstrumentUpdateHandler getInstrument(InstrumentUpdate update) {
        CharSequence symbol = update.getSymbol();
        // With no subscription, or one limited to some instruments, unknown symbols yield null and
        // the update is dropped.
        if (subscription != null && subscription.isSubscribedToAllInstruments())
            return getOrCreate(symbol, update.getInstrumentType());
        return get(symbol);
    }

    @Override
    public void onMarketMessage(InstrumentMessage message) {
        // A message for an unknown symbol is dropped; instruments are never created from market
        // messages.
        T instrument = get(message.getSymbol());
        if (instrument != null) {
            try {
                instrument.onMarketMessage(message);
            } catch (RuntimeException e) {
                onError(message.getSymbol(), e);
            }
        }
    }

    private <U extends InstrumentUpdate> void route(U update, BiConsumer<InstrumentUpdateHandler, U> call) {
        try {
            // The lookup is inside the try, so a failure in the factory while creating an
            // instrument is reported like a handler failure.
            InstrumentUpdateHandler handler = getInstrument(update);
            if (handler != null)
                call.accept(handler, update);
        } catch (RuntimeException e) {
            onError(update.getSymbol(), e);
        }
    }

    private void onError(CharSequence symbol, Throwable error) {
        // Without a throttler every error is logged, each time it occurs.
        if (errManager != null)
            errManager.onError(symbol, error);
        else
            LOG.error("Error processing %s: %s").with(symbol).with(error);
    }

    @Override
    public void onBondUpdate(BondUpdate update) {
        route(update, InstrumentUpdateHandler::onBondUpdate);
    }

    @Override
    public void onCfdUpdate(CfdUpdate update) {
        route(update, InstrumentUpdateHandler::onCfdUpdate);
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        route(update, InstrumentUpdateHandler::onCurrencyUpdate);
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        route(update, InstrumentUpdateHandler::onCustomInstrumentUpdate);
    }

    @Override
    public void onEquityUpdate(EquityUpdate update) {
        route(update, InstrumentUpdateHandler::onEquityUpdate);
    }

    @Override
    public void onEtfUpdate(EtfUpdate update) {
        route(update, InstrumentUpdateHandler::onEtfUpdate);
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
        route(update, InstrumentUpdateHandler::onFutureUpdate);
    }

    @Override
    public void onIndexUpdate(IndexUpdate update) {
        route(update, InstrumentUpdateHandler::onIndexUpdate);
    }

    @Override
    public void onOptionUpdate(OptionUpdate update) {
        route(update, InstrumentUpdateHandler::onOptionUpdate);
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
        route(update, InstrumentUpdateHandler::onSyntheticUpdate);
    }
}
