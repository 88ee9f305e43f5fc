package lansaren.ember.service.algorithm.util;

import org.junit.jupiter.api.Test;

import java.util.NoSuchElementException;

import static org.junit.jupiter.api.Assertions.*;

/** Job 9 rule: comma-separated pieces of the eligible-LPs text. */
class CommaSeparatedStringListIteratorTest {
    @Test
    void givesEachPieceThenStops() {
        CommaSeparatedStringListIterator it = new CommaSeparatedStringListIterator();
        it.reset("A,,BC,");
        StringBuilder pieces = new StringBuilder();
        while (it.hasNext())
            pieces.append('[').append(it.next()).append(']');
        assertEquals("[A][][BC][]", pieces.toString());
        assertThrows(NoSuchElementException.class, it::next);
        it.reset(null);
        assertFalse(it.hasNext());
        it.reset("");
        assertFalse(it.hasNext());
        it.reset("X");
        assertEquals("X", it.next().toString());
        assertFalse(it.hasNext());
    }
}
