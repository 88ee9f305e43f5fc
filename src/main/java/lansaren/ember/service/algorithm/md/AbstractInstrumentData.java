/*
 * Holds an instrument's symbol and type, both fixed at construction, for subclasses that receive
 * instrument updates through the inherited handler.
 */
package lansaren.ember.service.algorithm.md;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.ember.message.smd.InstrumentType;

public abstract class AbstractInstrumentData extends AbstractInstrumentUpdateHandler implements InstrumentData {
    private final String symbol;
    private final InstrumentType instrumentType;

    public AbstractInstrumentData(CharSequence symbol, InstrumentType instrumentType) {
        // The type must be non-null, but this is checked only when assertions are enabled.
        assert instrumentType != null;
        this.symbol = CharSequenceUtil.toString(symbol);
        this.instrumentType = instrumentType;
    }

    @Override
    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }
}
