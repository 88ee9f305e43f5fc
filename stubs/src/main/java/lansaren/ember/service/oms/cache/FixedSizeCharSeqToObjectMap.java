// Small replacement for outside code: a bounded map keyed by text that evicts its oldest entry.
package lansaren.ember.service.oms.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FixedSizeCharSeqToObjectMap<V> {
    public interface OnDeleteCallback<V> {
        void onDelete(V value);
    }

    private final LinkedHashMap<String, V> map = new LinkedHashMap<>();
    private final int capacity;
    private final OnDeleteCallback<V> onDelete;

    public FixedSizeCharSeqToObjectMap(int capacity, OnDeleteCallback<V> onDelete) {
        this.capacity = Math.max(capacity, 1);
        this.onDelete = onDelete;
    }

    public V get(CharSequence key) {
        return key == null ? null : map.get(key.toString());
    }

    public void putIfEmpty(CharSequence key, V value) {
        putAndGetIfEmpty(key, value);
    }

    // Stores the value unless the key is present (evicting the oldest entry when full); returns the value held.
    public V putAndGetIfEmpty(CharSequence key, V value) {
        final String k = key.toString();
        final V old = map.get(k);
        if (old != null) {
            return old;
        }
        if (map.size() >= capacity) {
            final Iterator<Map.Entry<String, V>> it = map.entrySet().iterator();
            final V evicted = it.next().getValue();
            it.remove();
            if (onDelete != null) {
                onDelete.onDelete(evicted);
            }
        }
        map.put(k, value);
        return value;
    }

    // Every cleared entry is handed to the delete callback, as an evicted one is.
    public void clear() {
        if (onDelete != null) {
            map.values().forEach(onDelete::onDelete);
        }
        map.clear();
    }
}
