// Small replacement for outside code: shared fields of the order requests.
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.MessageBase;

public abstract class MutableOrderRequest extends MessageBase implements OrderRequest {
    @Alphanumeric private long sourceId;
    @Alphanumeric private long destinationId;
    private String orderId;
    @Timestamp private long timestamp;

    public long getSourceId() { return sourceId; }
    public boolean hasSourceId() { return sourceId != Long.MIN_VALUE; }
    public void setSourceId(long v) { sourceId = v; }
    public long getDestinationId() { return destinationId; }
    public void setDestinationId(long v) { destinationId = v; }
    public CharSequence getOrderId() { return orderId; }
    public boolean hasOrderId() { return orderId != null; }
    public void setOrderId(CharSequence v) { orderId = str(v); }
    public long getTimestamp() { return timestamp; }
    public boolean hasTimestamp() { return timestamp != Long.MIN_VALUE; }
    public void setTimestamp(long v) { timestamp = v; }
}
