// Small replacement for outside code: a clock in epoch milliseconds.
package lansaren.anvil.util.clock;

public interface EpochClock {
    long time();
}
