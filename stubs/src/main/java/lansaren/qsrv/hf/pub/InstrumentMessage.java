// Small replacement for outside code: a market message about one instrument.
package lansaren.qsrv.hf.pub;

import lansaren.ember.message.MessageBase;

public class InstrumentMessage extends MessageBase {
    private String symbol;

    public CharSequence getSymbol() { return symbol; }
    public void setSymbol(CharSequence v) { symbol = str(v); }
}
