// Small replacement for outside code: a named counter.
package lansaren.anvil.util.counter;

public interface Counter {
    void incrementOrdered();

    long get();
}
