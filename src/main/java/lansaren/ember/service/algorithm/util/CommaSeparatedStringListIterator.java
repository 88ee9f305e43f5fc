package lansaren.ember.service.algorithm.util;

import lansaren.util.collections.CharSubSequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;

/**
 * Iterates the comma-separated pieces of a text without copying: next() returns the same
 * sub-sequence instance, reset to the next piece. "A,,B" gives "A", "" and "B"; an empty or null
 * text gives nothing.
 */
public class CommaSeparatedStringListIterator implements Iterator<CharSequence> {
    private static final char SEPARATOR = ',';

    private final CharSubSequence item = new CharSubSequence();
    private CharSequence list;
    private int position;

    public void reset(@Nullable CharSequence list) {
        this.list = (list == null || list.length() == 0) ? null : list;
        this.position = 0;
        item.set(null, -1, -1);
    }

    @Override
    public boolean hasNext() {
        return list != null && position <= list.length();
    }

    @Override
    public CharSequence next() {
        if (!hasNext())
            throw new NoSuchElementException();
        int end = position;
        while (end < list.length() && list.charAt(end) != SEPARATOR)
            end++;
        item.set(list, position, end);
        position = end + 1;
        return item;
    }
}
