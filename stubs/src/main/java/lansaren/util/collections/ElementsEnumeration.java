// Small replacement for outside code: a restartable enumeration of values.
package lansaren.util.collections;

import java.util.Enumeration;

public interface ElementsEnumeration<T> extends Enumeration<T> {
    void reset();
}
