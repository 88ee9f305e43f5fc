// Small replacement for outside code: a counter in memory.
package lansaren.anvil.util.counter;

import java.util.concurrent.atomic.AtomicLong;

public class SimpleCounter implements Counter {
    private final AtomicLong value = new AtomicLong();

    @Override
    public void incrementOrdered() {
        value.incrementAndGet();
    }

    @Override
    public long get() {
        return value.get();
    }
}
