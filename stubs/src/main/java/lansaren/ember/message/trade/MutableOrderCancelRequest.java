// Small replacement for outside code: a settable cancel request.
package lansaren.ember.message.trade;

public class MutableOrderCancelRequest extends MutableOrderRequest implements OrderCancelRequest {
    private String requestId;
    private String reason;

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence v) { requestId = str(v); }
    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence v) { reason = str(v); }
}
