// Small replacement for outside code: the known instruments, replayed to a handler.
package lansaren.ember.service;

public interface InstrumentSnapshot {
    void forEach(InstrumentUpdateHandler handler);
}
