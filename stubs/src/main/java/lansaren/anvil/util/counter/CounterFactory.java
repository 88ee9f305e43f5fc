// Small replacement for outside code: makes counters.
package lansaren.anvil.util.counter;

public interface CounterFactory {
    Counter newCounter(String name);
}
