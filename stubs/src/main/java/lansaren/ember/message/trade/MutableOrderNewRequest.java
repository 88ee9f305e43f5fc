// Small replacement for outside code: a settable new-order request.
package lansaren.ember.message.trade;

public class MutableOrderNewRequest extends MutableOrderEntryRequest implements OrderNewRequest {
}
