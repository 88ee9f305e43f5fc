// Small replacement for outside code: conversions between message types.
package lansaren.ember.service.oms;

import lansaren.ember.message.smd.InstrumentType;

public final class TradingUtils {
    private TradingUtils() {
    }

    /** The market data instrument type of the same name; null stays null. */
    public static lansaren.qsrv.hf.pub.InstrumentType convert(InstrumentType type) {
        return type == null ? null : lansaren.qsrv.hf.pub.InstrumentType.valueOf(type.name());
    }
}
