// Small replacement for outside code: a writable byte buffer.
package lansaren.anvil.util.buffer;

public interface MutableBuffer {
    void putInt(int index, int value);

    int getInt(int index);
}
