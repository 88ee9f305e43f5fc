// Small replacement for outside code: trading halted or resumed.
package lansaren.ember.message.risk;

public interface KillSwitchEvent {
}
