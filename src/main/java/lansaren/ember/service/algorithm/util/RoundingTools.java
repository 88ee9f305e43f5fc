package lansaren.ember.service.algorithm.util;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.trade.Side;

/**
 * Rounds order quantities and prices to a multiple of a precision. A NULL or non-positive
 * precision leaves the value unchanged.
 */
public final class RoundingTools {

    private RoundingTools() {
    }

    /** Rounds down to a multiple of precision. */
    @Decimal
    public static long roundQuantity(@Decimal long quantity, @Decimal long precision) {
        if (!isUsable(quantity, precision))
            return quantity;
        return Decimal64Utils.roundTowardsNegativeInfinity(quantity, precision);
    }

    /** Rounds to a multiple of step: down for BUY, up for SELL (less aggressive for both). */
    @Decimal
    public static long roundPrice(@Decimal long price, Side side, @Decimal long step) {
        if (!isUsable(price, step))
            return price;
        return side == Side.BUY ? Decimal64Utils.roundTowardsNegativeInfinity(price, step)
                                : Decimal64Utils.roundTowardsPositiveInfinity(price, step);
    }

    private static boolean isUsable(@Decimal long value, @Decimal long precision) {
        return !Decimal64Utils.isNaN(value) && !Decimal64Utils.isNaN(precision) && Decimal64Utils.isPositive(precision);
    }
}
