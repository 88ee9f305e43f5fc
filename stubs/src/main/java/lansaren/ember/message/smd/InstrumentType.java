// Small replacement for outside code: kind of instrument in security metadata.
package lansaren.ember.message.smd;

public enum InstrumentType {
    EQUITY, ETF, BOND, FUTURE, OPTION, CURRENCY, INDEX, CFD, SYNTHETIC, CUSTOM
}
