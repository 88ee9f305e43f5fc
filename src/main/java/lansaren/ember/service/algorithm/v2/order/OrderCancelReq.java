/*
 * Holds the request id and reason of a cancel that is pending on an order, stored as Strings
 * copied from either a pending-cancel event or a client cancel request. Each copyFrom returns the
 * same instance, so a borrowed record can be filled and passed on in one expression.
 */
package lansaren.ember.service.algorithm.v2.order;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderPendingCancelEvent;

/** A pending cancel request of an order. */
public class OrderCancelReq {
    private String requestId;
    private String reason;

    public OrderCancelReq copyFrom(OrderPendingCancelEvent event) {
        requestId = CharSequenceUtil.toString(event.getRequestId());
        reason = CharSequenceUtil.toString(event.getReason());
        return this;
    }

    public OrderCancelReq copyFrom(OrderCancelRequest request) {
        requestId = CharSequenceUtil.toString(request.getRequestId());
        reason = CharSequenceUtil.toString(request.getReason());
        return this;
    }

    public CharSequence getRequestId() {
        return requestId;
    }

    public CharSequence getReason() {
        return reason;
    }

    /**
     * After clear, both getters return null until the next copyFrom.
     */
    public void clear() {
        requestId = null;
        reason = null;
    }
}
