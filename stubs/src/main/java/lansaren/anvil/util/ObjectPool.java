// Small replacement for outside code: a pool of reusable objects.
package lansaren.anvil.util;

import java.util.ArrayDeque;

/**
 * Reuses the most recently released object first, otherwise creates one.
 */
public class ObjectPool<T> {
    private final ArrayDeque<T> free;
    private final Factory<T> factory;

    public ObjectPool(int initialSize, Factory<T> factory) {
        this.free = new ArrayDeque<>(Math.max(initialSize, 1));
        this.factory = factory;
    }

    public T borrow() {
        final T item = free.pollLast();
        return item != null ? item : factory.create();
    }

    public void release(T item) {
        free.addLast(item);
    }

    public void clear() {
        free.clear();
    }
}
