// Small replacement for outside code: a reusable text builder.
package lansaren.anvil.util;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.codec.AlphanumericCodec;

/**
 * Wraps a StringBuilder as a reusable CharSequence; each append goes straight to it, and
 * subSequence copies the characters into a new String.
 */
public class AsciiStringBuilder implements CharSequence {
    private final StringBuilder sb;

    public AsciiStringBuilder() {
        this(16);
    }

    public AsciiStringBuilder(int capacity) {
        sb = new StringBuilder(capacity);
    }

    public AsciiStringBuilder append(CharSequence value) {
        sb.append(value);
        return this;
    }

    public AsciiStringBuilder append(Object value) {
        sb.append(value);
        return this;
    }

    public AsciiStringBuilder append(char value) {
        sb.append(value);
        return this;
    }

    public AsciiStringBuilder appendAlphanumeric(long value) {
        sb.append(AlphanumericCodec.decode(value));
        return this;
    }

    public AsciiStringBuilder appendDecimal64(long value) {
        sb.append(Decimal64Utils.toString(value));
        return this;
    }

    public AsciiStringBuilder clear() {
        sb.setLength(0);
        return this;
    }

    @Override
    public int length() {
        return sb.length();
    }

    @Override
    public char charAt(int index) {
        return sb.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return sb.substring(start, end);
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
