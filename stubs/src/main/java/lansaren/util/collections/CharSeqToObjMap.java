// Small replacement for outside code: a map keyed by text content.
package lansaren.util.collections;

import java.util.ArrayList;
import java.util.HashMap;

public class CharSeqToObjMap<K extends CharSequence, V> {
    private final HashMap<String, V> map;

    public CharSeqToObjMap(int initialCapacity) {
        map = new HashMap<>(Math.max(initialCapacity, 1));
    }

    public V get(K key, V defaultValue) {
        return key == null ? defaultValue : map.getOrDefault(key.toString(), defaultValue);
    }

    // Stores the value unless the key is present; returns the value now held under the key.
    public V putAndGetIfEmpty(K key, V value) {
        final V old = map.putIfAbsent(key.toString(), value);
        return old != null ? old : value;
    }

    public V remove(K key) {
        return key == null ? null : map.remove(key.toString());
    }

    public void clear() {
        map.clear();
    }

    // reset() takes a snapshot of the current values, so the map may change while enumerating.
    public ElementsEnumeration<V> elements() {
        return new ElementsEnumeration<>() {
            private final ArrayList<V> items = new ArrayList<>();
            private int index;

            @Override
            public void reset() {
                items.clear();
                items.addAll(map.values());
                index = 0;
            }

            @Override
            public boolean hasMoreElements() {
                return index < items.size();
            }

            @Override
            public V nextElement() {
                return items.get(index++);
            }
        };
    }
}
