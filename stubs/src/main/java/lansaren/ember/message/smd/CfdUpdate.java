// Small replacement for outside code: security metadata of a cfd instrument.
package lansaren.ember.message.smd;

public class CfdUpdate extends InstrumentUpdate {
    public CfdUpdate() {
        setInstrumentType(InstrumentType.CFD);
    }
}
