// Small replacement for outside code: fields every order request carries.
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

public interface OrderRequest {
    @Alphanumeric long getSourceId();
    @Alphanumeric long getDestinationId();
    CharSequence getOrderId();
    @Timestamp long getTimestamp();
}
