// Small replacement for outside code: a settable cancel request.
package lansaren.ember.message.trade;

public class MutableOrderCancelRequest extends MutableOrderRequest implements OrderCancelRequest {
    private String requestId;
    private String reason;

    public CharSequence getRequestId() { return requestId; }
    public boolean hasRequestId() { return requestId != null; }
    public void setRequestId(CharSequence v) { requestId = str(v); }
    public CharSequence getReason() { return reason; }
    public boolean hasReason() { return reason != null; }
    public void setReason(CharSequence v) { reason = str(v); }
}
