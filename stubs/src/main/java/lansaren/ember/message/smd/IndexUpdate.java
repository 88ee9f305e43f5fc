// Small replacement for outside code: security metadata of a index instrument.
package lansaren.ember.message.smd;

public class IndexUpdate extends InstrumentUpdate {
    public IndexUpdate() {
        setInstrumentType(InstrumentType.INDEX);
    }
}
