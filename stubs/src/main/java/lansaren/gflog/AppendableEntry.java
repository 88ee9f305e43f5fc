// Small replacement for outside code: what a Loggable writes to.
package lansaren.gflog;

public interface AppendableEntry {
    AppendableEntry append(CharSequence value);

    AppendableEntry append(Object value);

    AppendableEntry append(char value);

    AppendableEntry appendDecimal64(long value);

    AppendableEntry appendTimestamp(long timestamp);
}
