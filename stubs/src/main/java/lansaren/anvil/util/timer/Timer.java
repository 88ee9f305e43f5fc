// Small replacement for outside code: schedules callbacks.
package lansaren.anvil.util.timer;

import lansaren.anvil.util.annotation.Timestamp;

public interface Timer {
    <T> void schedule(@Timestamp long time, TimerCallback<T> callback, T cookie);
}
