// Small replacement for outside code: a channel messages are written to.
package lansaren.data.stream;

public interface MessageChannel<T> {
}
