// Small replacement for outside code: a read-only list.
package lansaren.util.collections.generated;

public interface ObjectList<T> {
    T get(int index);

    int size();
}
