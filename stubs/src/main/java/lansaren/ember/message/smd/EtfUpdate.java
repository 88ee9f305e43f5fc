// Small replacement for outside code: security metadata of a etf instrument.
package lansaren.ember.message.smd;

public class EtfUpdate extends InstrumentUpdate {
    public EtfUpdate() {
        setInstrumentType(InstrumentType.ETF);
    }
}
