/*
 * Adds per-exchange records to instrument data, with one lookup that may return null and one that
 * creates the missing record.
 */
package lansaren.ember.service.algorithm.md;

import lansaren.anvil.util.annotation.Alphanumeric;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface InstrumentDataEx<TE extends PerExchangeInstrumentData> extends InstrumentData {

    @Nullable
    TE getPerExchangeInstrument(@Alphanumeric long exchangeId);

    @Nonnull
    TE getOrCreatePerExchangeInstrument(@Alphanumeric long exchangeId);
}
