// Small replacement for outside code: trading halted or resumed.
package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface KillSwitchEvent {
    @Alphanumeric long getSourceId();
    CharSequence getReason();
}
