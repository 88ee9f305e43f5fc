// Small replacement for outside code: security metadata of a bond instrument.
package lansaren.ember.message.smd;

public class BondUpdate extends InstrumentUpdate {
    public BondUpdate() {
        setInstrumentType(InstrumentType.BOND);
    }
}
