// Small replacement for outside code: security metadata of a equity instrument.
package lansaren.ember.message.smd;

public class EquityUpdate extends InstrumentUpdate {
    public EquityUpdate() {
        setInstrumentType(InstrumentType.EQUITY);
    }
}
