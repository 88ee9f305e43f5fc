// Small replacement for outside code: a message with a binary payload.
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.buffer.MutableBuffer;

public interface BinaryMessage {
    @Alphanumeric long getSourceId();
    @Alphanumeric long getDestinationId();
    long getCorrelationId();
    MutableBuffer getData();
}
