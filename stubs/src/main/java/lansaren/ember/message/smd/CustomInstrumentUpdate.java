// Small replacement for outside code: security metadata of a custom instrument.
package lansaren.ember.message.smd;

public class CustomInstrumentUpdate extends InstrumentUpdate {
    public CustomInstrumentUpdate() {
        setInstrumentType(InstrumentType.CUSTOM);
    }
}
