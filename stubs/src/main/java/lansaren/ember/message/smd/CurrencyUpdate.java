// Small replacement for outside code: security metadata of a currency instrument.
package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Alphanumeric;

public class CurrencyUpdate extends InstrumentUpdate {
    @Alphanumeric private long baseCurrency;

    public long getBaseCurrency() { return baseCurrency; }
    public void setBaseCurrency(long v) { baseCurrency = v; }

    public CurrencyUpdate() {
        setInstrumentType(InstrumentType.CURRENCY);
    }
}
