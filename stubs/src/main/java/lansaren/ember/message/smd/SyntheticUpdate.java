// Small replacement for outside code: security metadata of a synthetic instrument.
package lansaren.ember.message.smd;

public class SyntheticUpdate extends InstrumentUpdate {
    public SyntheticUpdate() {
        setInstrumentType(InstrumentType.SYNTHETIC);
    }
}
