// Small replacement for outside code: receives shutdown responses.
package lansaren.anvil.service;

import lansaren.anvil.message.ShutdownResponse;

public interface ShutdownResponseHandler {
    void onShutdownResponse(ShutdownResponse response);
}
