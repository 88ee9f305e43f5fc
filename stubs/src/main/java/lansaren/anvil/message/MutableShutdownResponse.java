// Small replacement for outside code: a settable shutdown response.
package lansaren.anvil.message;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.MessageBase;

public class MutableShutdownResponse extends MessageBase implements ShutdownResponse {
    @Alphanumeric private long serviceId;

    public long getServiceId() { return serviceId; }
    public void setServiceId(long v) { serviceId = v; }
}
