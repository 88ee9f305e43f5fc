// Small replacement for outside code: security metadata of a option instrument.
package lansaren.ember.message.smd;

public class OptionUpdate extends InstrumentUpdate {
    public OptionUpdate() {
        setInstrumentType(InstrumentType.OPTION);
    }
}
