// Small replacement for outside code: security metadata of one instrument.
package lansaren.ember.message.smd;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.MessageBase;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

public class InstrumentUpdate extends MessageBase {
    private String symbol;
    private InstrumentType instrumentType;
    @Alphanumeric private long currency;
    private ObjectArrayList<InstrumentAttribute> attributes;
    @Decimal private long tick;

    public CharSequence getSymbol() { return symbol; }
    public void setSymbol(CharSequence v) { symbol = str(v); }
    public InstrumentType getInstrumentType() { return instrumentType; }
    public void setInstrumentType(InstrumentType v) { instrumentType = v; }
    public long getCurrency() { return currency; }
    public void setCurrency(long v) { currency = v; }
    public long getTick() { return tick; }
    public boolean hasTick() { return !Decimal64Utils.isNull(tick); }
    public void setTick(long v) { tick = v; }
    public ObjectList<InstrumentAttribute> getAttributes() { return attributes; }

    public void addAttribute(CharSequence key, CharSequence value) {
        if (attributes == null)
            attributes = new ObjectArrayList<>();
        attributes.add(new InstrumentAttribute(key, value));
    }
}
