// Small replacement for outside code: a view of part of a character sequence.
package lansaren.util.collections;

public class CharSubSequence implements CharSequence {
    private CharSequence source;
    private int start;
    private int end;

    // end is exclusive; set(null, -1, -1) clears.
    public void set(CharSequence source, int start, int end) {
        this.source = source;
        this.start = source == null ? 0 : start;
        this.end = source == null ? 0 : end;
    }

    @Override
    public int length() {
        return end - start;
    }

    @Override
    public char charAt(int index) {
        if (index < 0 || index >= length()) {
            throw new IndexOutOfBoundsException(index);
        }
        return source.charAt(start + index);
    }

    @Override
    public CharSequence subSequence(int from, int to) {
        return toString().substring(from, to);
    }

    @Override
    public String toString() {
        return source == null ? "" : source.subSequence(start, end).toString();
    }
}
