// Small replacement for outside code: an instrument from the security master.
package lansaren.timebase.api.messages.securities;

import lansaren.ember.message.MessageBase;

public class GenericInstrument extends MessageBase {
    private String symbol;

    public CharSequence getSymbol() { return symbol; }
    public void setSymbol(CharSequence v) { symbol = str(v); }
}
