// Small replacement for outside code: a settable binary message.
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.ember.message.MessageBase;

public class MutableBinaryMessage extends MessageBase implements BinaryMessage {
    @Alphanumeric private long sourceId;
    @Alphanumeric private long destinationId;
    private long correlationId;
    @Timestamp private long timestamp;
    private MutableBuffer data;

    public long getSourceId() { return sourceId; }
    public void setSourceId(long v) { sourceId = v; }
    public long getDestinationId() { return destinationId; }
    public void setDestinationId(long v) { destinationId = v; }
    public long getCorrelationId() { return correlationId; }
    public void setCorrelationId(long v) { correlationId = v; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long v) { timestamp = v; }
    public MutableBuffer getData() { return data; }
    public void setData(MutableBuffer v) { data = v; }
}
