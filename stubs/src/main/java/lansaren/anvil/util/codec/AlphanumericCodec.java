// Small replacement for outside code: packs up to 10 chars of ASCII 32..95 into a long.
package lansaren.anvil.util.codec;

public final class AlphanumericCodec {
    // Layout: char i in 6 bits at shift 58 - 6*i, length in the low 4 bits; Long.MIN_VALUE is null.
    private static final int MAX_LENGTH = 10;

    private AlphanumericCodec() {
    }

    public static long encode(CharSequence value) {
        return value == null ? Long.MIN_VALUE : encode(value, 0, value.length());
    }

    public static long encode(CharSequence value, int offset, int length) {
        if (value == null) {
            return Long.MIN_VALUE;
        }
        if (length > MAX_LENGTH || length < 0) {
            throw new IllegalArgumentException("Alphanumeric value too long: " + value);
        }
        long result = length;
        for (int i = 0; i < length; i++) {
            final char c = Character.toUpperCase(value.charAt(offset + i));
            if (c < 32 || c > 95) {
                throw new IllegalArgumentException("Bad alphanumeric char '" + c + "' in " + value);
            }
            result |= (long) (c - 32) << (58 - 6 * i);
        }
        return result;
    }

    public static String decode(long value) {
        if (value == Long.MIN_VALUE) {
            return null;
        }
        final int length = (int) (value & 0xF);
        if (length > MAX_LENGTH) {
            throw new IllegalArgumentException("Not an alphanumeric value: " + value);
        }
        final char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (32 + ((value >>> (58 - 6 * i)) & 0x3F));
        }
        return new String(chars);
    }
}
