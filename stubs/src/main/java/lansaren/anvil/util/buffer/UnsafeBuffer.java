// Small replacement for outside code: a buffer over direct memory.
package lansaren.anvil.util.buffer;

import java.nio.ByteBuffer;

public class UnsafeBuffer implements MutableBuffer {
    private final ByteBuffer buffer;

    private UnsafeBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static UnsafeBuffer allocateDirect(int capacity) {
        return new UnsafeBuffer(ByteBuffer.allocateDirect(capacity));
    }

    @Override
    public void putInt(int index, int value) {
        buffer.putInt(index, value);
    }

    @Override
    public int getInt(int index) {
        return buffer.getInt(index);
    }
}
