// Small replacement for outside code: number parsing from character sequences.
package lansaren.anvil.util;

public final class CharSequenceParser {
    private CharSequenceParser() {
    }

    public static int parseInt(CharSequence value) {
        if (value == null) {
            throw new NumberFormatException("null");
        }
        return Integer.parseInt(value, 0, value.length(), 10);
    }
}
