// Small replacement for outside code: a counter in memory.
package lansaren.anvil.util.counter;

import java.util.concurrent.atomic.AtomicLong;

public class SimpleCounter implements Counter {
    private final String name;
    private final AtomicLong value = new AtomicLong();

    public SimpleCounter(String name) {
        this.name = name;
    }

    @Override
    public void incrementOrdered() {
        value.incrementAndGet();
    }

    @Override
    public long get() {
        return value.get();
    }

    @Override
    public String toString() {
        return name + "=" + value.get();
    }
}
