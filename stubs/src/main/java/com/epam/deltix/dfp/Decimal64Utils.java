// Small replacement for outside code: decimal numbers packed in a long (56-bit mantissa, 8-bit scale).
package com.epam.deltix.dfp;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

public final class Decimal64Utils {
    // Layout: (unscaled << 8) | (scale & 0xFF); scale byte 0x80 is reserved for NaN.
    public static final long NULL = -128L;
    /**
     * Zero is 0L in this stub's packed layout, while the library's IEEE 754 decimal64 zero is a
     * different bit pattern.
     */
    public static final long ZERO = 0L;
    public static final long ONE = 1L << 8;
    private static final MathContext MC = new MathContext(16, RoundingMode.HALF_EVEN);

    private Decimal64Utils() {
    }

    private static BigDecimal dec(long v) {
        return isNaN(v) ? null : BigDecimal.valueOf(v >> 8, (byte) v);
    }

    private static long pack(BigDecimal d) {
        if (d == null || d.signum() == 0) {
            return d == null ? NULL : ZERO;
        }
        d = d.stripTrailingZeros();
        if (d.unscaledValue().bitLength() > 55) {
            d = d.round(MC).stripTrailingZeros();
        }
        if (d.scale() > 127) {
            d = d.setScale(127, RoundingMode.HALF_EVEN);
            if (d.signum() == 0) {
                return ZERO;
            }
            d = d.stripTrailingZeros();
        }
        // A number too large for the scale byte gives NULL in this stub, where the library
        // overflows to an infinity.
        if (d.scale() < -127) {
            return NULL;
        }
        return (d.unscaledValue().longValue() << 8) | (d.scale() & 0xFF);
    }

    public static boolean isNaN(long v) {
        return (v & 0xFF) == 0x80;
    }

    public static boolean isNull(long v) {
        return isNaN(v);
    }

    public static long fromLong(long v) {
        return pack(BigDecimal.valueOf(v));
    }

    public static long fromDouble(double v) {
        // An infinite double gives NULL in this stub, unlike the library, which keeps infinities.
        return Double.isNaN(v) || Double.isInfinite(v) ? NULL : pack(BigDecimal.valueOf(v));
    }

    public static long fromFixedPoint(long mantissa, int n) {
        return pack(BigDecimal.valueOf(mantissa, n));
    }

    public static long parse(CharSequence text) {
        final String s = text.toString().trim();
        return "NaN".equalsIgnoreCase(s) ? NULL : pack(new BigDecimal(s));
    }

    public static long tryParse(CharSequence text, long defaultValue) {
        try {
            return text == null ? defaultValue : parse(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String toString(long v) {
        return isNaN(v) ? "NaN" : dec(v).toPlainString();
    }

    public static long add(long a, long b) {
        return isNaN(a) || isNaN(b) ? NULL : pack(dec(a).add(dec(b)));
    }

    public static long subtract(long a, long b) {
        return isNaN(a) || isNaN(b) ? NULL : pack(dec(a).subtract(dec(b)));
    }

    public static long multiply(long a, long b) {
        return isNaN(a) || isNaN(b) ? NULL : pack(dec(a).multiply(dec(b)));
    }

    public static long divide(long a, long b) {
        // Division by zero gives NULL in this stub, unlike the library, which follows IEEE 754 and
        // gives an infinity.
        return isNaN(a) || isNaN(b) || isZero(b) ? NULL : pack(dec(a).divide(dec(b), MC));
    }

    public static long divideByInteger(long a, int b) {
        return divide(a, fromLong(b));
    }

    public static long max(long a, long b) {
        return isNaN(a) || isNaN(b) ? NULL : (compareTo(a, b) >= 0 ? a : b);
    }

    private static int compareTo(long a, long b) {
        return dec(a).compareTo(dec(b));
    }

    private static int sign(long v) {
        return isNaN(v) ? 2 : Long.signum(v >> 8);
    }

    public static boolean isZero(long v) {
        return sign(v) == 0;
    }

    public static boolean isPositive(long v) {
        return sign(v) == 1;
    }

    public static boolean isGreater(long a, long b) {
        return !isNaN(a) && !isNaN(b) && compareTo(a, b) > 0;
    }

    public static boolean isLess(long a, long b) {
        return !isNaN(a) && !isNaN(b) && compareTo(a, b) < 0;
    }

    public static boolean isLessOrEqual(long a, long b) {
        return !isNaN(a) && !isNaN(b) && compareTo(a, b) <= 0;
    }

    public static long roundTowardsNegativeInfinity(long v, long multiple) {
        return round(v, multiple, RoundingMode.FLOOR);
    }

    public static long roundTowardsPositiveInfinity(long v, long multiple) {
        return round(v, multiple, RoundingMode.CEILING);
    }

    private static long round(long v, long multiple, RoundingMode mode) {
        if (isNaN(v) || !isPositive(multiple)) {
            return NULL;
        }
        final BigDecimal m = dec(multiple);
        final BigInteger k = dec(v).divide(m, 0, mode).toBigInteger();
        return pack(m.multiply(new BigDecimal(k)));
    }
}
