// Small replacement for outside code: security metadata of a future instrument.
package lansaren.ember.message.smd;

public class FutureUpdate extends InstrumentUpdate {
    public FutureUpdate() {
        setInstrumentType(InstrumentType.FUTURE);
    }
}
