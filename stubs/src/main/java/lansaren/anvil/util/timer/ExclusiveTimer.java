// Small replacement for outside code: a single-threaded timer queue.
package lansaren.anvil.util.timer;

import lansaren.anvil.util.annotation.Timestamp;

import java.util.Comparator;
import java.util.PriorityQueue;

public class ExclusiveTimer implements Timer {
    private record Entry(long time, long seq, TimerCallback<Object> callback, Object cookie) {
    }

    private final PriorityQueue<Entry> queue;
    private long sequence;

    public ExclusiveTimer(int capacity) {
        queue = new PriorityQueue<>(Math.max(capacity, 1),
            Comparator.comparingLong(Entry::time).thenComparingLong(Entry::seq));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void schedule(@Timestamp long time, TimerCallback<T> callback, T cookie) {
        queue.add(new Entry(time, sequence++, (TimerCallback<Object>) callback, cookie));
    }

    // Runs due callbacks in time order (at most limit) and returns how many ran.
    public int execute(@Timestamp long now, int limit) {
        int count = 0;
        while (count < limit && !queue.isEmpty() && queue.peek().time() <= now) {
            final Entry e = queue.poll();
            count++;
            e.callback().onTimer(now, e.cookie());
        }
        return count;
    }
}
