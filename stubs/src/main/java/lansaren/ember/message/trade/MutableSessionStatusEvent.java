// Small replacement for outside code: a settable session status event.
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.MessageBase;

public class MutableSessionStatusEvent extends MessageBase implements SessionStatusEvent {
    @Alphanumeric private long sourceId;
    private SessionStatus status;

    public long getSourceId() { return sourceId; }
    public void setSourceId(long v) { sourceId = v; }
    public SessionStatus getStatus() { return status; }
    public void setStatus(SessionStatus v) { status = v; }
}
