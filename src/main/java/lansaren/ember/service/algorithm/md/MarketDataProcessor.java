/*
 * A registry of instrument data keyed by symbol that also takes market messages and instrument
 * updates; get returns null for an unknown symbol, while getOrCreate never does.
 */
package lansaren.ember.service.algorithm.md;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.MarketMessageHandler;

import java.util.function.BiPredicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface MarketDataProcessor<T extends InstrumentData> extends MarketMessageHandler, InstrumentUpdateHandler {

    @Nullable
    T get(CharSequence symbol);

    void put(CharSequence symbol, T instrumentData);

    @Nonnull
    T getOrCreate(CharSequence symbol, InstrumentType instrumentType);

    <C> boolean iterate(BiPredicate<T, C> proc, C context);

    /**
     * Gives the handler for an instrument update, or null when there is none.
     */
    @Nullable
    InstrumentUpdateHandler getInstrument(InstrumentUpdate instrumentUpdate);

}
