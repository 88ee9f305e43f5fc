// Small replacement for outside code: a source messages are read from.
package lansaren.data.stream;

public interface MessageSource<T> {
}
