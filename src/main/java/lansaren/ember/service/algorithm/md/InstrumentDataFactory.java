/*
 * Builds an instrument data object for a symbol and instrument type.
 */
package lansaren.ember.service.algorithm.md;

import lansaren.ember.message.smd.InstrumentType;

public interface InstrumentDataFactory<T extends InstrumentData> {
    T create(CharSequence symbol, InstrumentType instrumentType);
}
