// Small replacement for outside code: a service's answer to a shutdown request.
package lansaren.anvil.message;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface ShutdownResponse {
    @Alphanumeric long getServiceId();
}
