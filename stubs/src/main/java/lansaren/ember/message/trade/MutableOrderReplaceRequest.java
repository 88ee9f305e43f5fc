// Small replacement for outside code: a settable replace request.
package lansaren.ember.message.trade;

public class MutableOrderReplaceRequest extends MutableOrderEntryRequest implements OrderReplaceRequest {
    private String originalOrderId;

    public CharSequence getOriginalOrderId() { return originalOrderId; }
    public void setOriginalOrderId(CharSequence v) { originalOrderId = str(v); }
}
