// Small replacement for outside code: a settable shutdown request.
package lansaren.anvil.message;

import lansaren.ember.message.MessageBase;

public class MutableShutdownRequest extends MessageBase implements ShutdownRequest {
    private String requestId;

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence v) { requestId = str(v); }
}
