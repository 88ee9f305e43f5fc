// Small replacement for outside code: called when a timer is due.
package lansaren.anvil.util.timer;

import lansaren.anvil.util.annotation.Timestamp;

public interface TimerCallback<T> {
    void onTimer(@Timestamp long now, T cookie);
}
