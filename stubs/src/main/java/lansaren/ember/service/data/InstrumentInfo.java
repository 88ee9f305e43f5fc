// Small replacement for outside code: an instrument known by symbol and type.
package lansaren.ember.service.data;

import lansaren.ember.message.smd.InstrumentType;

public interface InstrumentInfo {
    CharSequence getSymbol();
    InstrumentType getInstrumentType();
}
