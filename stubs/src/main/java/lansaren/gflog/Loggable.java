// Small replacement for outside code: an object that writes itself to a log entry.
package lansaren.gflog;

public interface Loggable {
    void appendTo(AppendableEntry entry);
}
