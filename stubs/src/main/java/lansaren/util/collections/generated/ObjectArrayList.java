// Small replacement for outside code: a growable list.
package lansaren.util.collections.generated;

import java.util.ArrayList;

public class ObjectArrayList<T> implements ObjectList<T> {
    private final ArrayList<T> items = new ArrayList<>();

    public void add(T item) {
        items.add(item);
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
