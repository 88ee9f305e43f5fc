// Small replacement for outside code: kind of instrument in market data.
package lansaren.qsrv.hf.pub;

public enum InstrumentType {
    EQUITY, ETF, BOND, FUTURE, OPTION, CURRENCY, INDEX, CFD, SYNTHETIC, CUSTOM
}
