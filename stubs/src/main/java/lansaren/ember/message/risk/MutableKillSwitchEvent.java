// Small replacement for outside code: a settable kill switch event.
package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.MessageBase;

public class MutableKillSwitchEvent extends MessageBase implements KillSwitchEvent {
    @Alphanumeric private long sourceId;
    private String reason;

    public long getSourceId() { return sourceId; }
    public void setSourceId(long v) { sourceId = v; }
    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence v) { reason = str(v); }
}
