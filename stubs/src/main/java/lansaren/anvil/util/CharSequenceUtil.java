// Small replacement for outside code: null-safe helpers on character sequences.
package lansaren.anvil.util;

/**
 * Null-tolerant helpers for copying, comparing and searching character sequences; equals compares
 * char by char, so a String and a builder with the same text are equal.
 */
public final class CharSequenceUtil {
    private CharSequenceUtil() {
    }

    public static boolean contains(CharSequence value, CharSequence part) {
        return value != null && part != null && value.toString().contains(part);
    }

    public static void copy(CharSequence source, AsciiStringBuilder destination) {
        destination.clear();
        if (source != null) {
            destination.append(source);
        }
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        for (int i = 0; i < a.length(); i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public static int indexOf(CharSequence value, char ch) {
        return indexOf(value, 0, ch);
    }

    public static int indexOf(CharSequence value, int fromIndex, char ch) {
        for (int i = Math.max(fromIndex, 0); value != null && i < value.length(); i++) {
            if (value.charAt(i) == ch) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isEmptyOrNull(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static String toString(CharSequence value) {
        return value == null ? null : value.toString();
    }
}
