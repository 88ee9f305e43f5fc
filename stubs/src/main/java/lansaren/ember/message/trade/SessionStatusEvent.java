// Small replacement for outside code: a trading session went up or down.
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface SessionStatusEvent {
    @Alphanumeric long getSourceId();
    SessionStatus getStatus();
}
