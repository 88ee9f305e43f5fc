// Small replacement for outside code: receives session events.
package lansaren.ember.service;

public interface SessionEventHandler {
}
