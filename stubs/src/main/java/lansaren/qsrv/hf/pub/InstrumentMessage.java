// Small replacement for outside code: a market message about one instrument.
package lansaren.qsrv.hf.pub;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.MessageBase;

public class InstrumentMessage extends MessageBase {
    private String symbol;
    @Timestamp private long timestamp;

    public CharSequence getSymbol() { return symbol; }
    public void setSymbol(CharSequence v) { symbol = str(v); }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long v) { timestamp = v; }
}
