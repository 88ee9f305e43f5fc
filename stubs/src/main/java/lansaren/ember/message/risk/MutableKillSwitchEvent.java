// Small replacement for outside code: a settable kill switch event.
package lansaren.ember.message.risk;

import lansaren.ember.message.MessageBase;

public class MutableKillSwitchEvent extends MessageBase implements KillSwitchEvent {
}
