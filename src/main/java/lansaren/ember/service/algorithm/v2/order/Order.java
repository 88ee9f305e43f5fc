package lansaren.ember.service.algorithm.v2.order;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.service.data.OrderState;

import java.util.ArrayList;
import java.util.List;

/**
 * An order as a processor tracks it: the chain of its submit and replace requests (oldest first),
 * its pending cancel requests, its state and execution totals. Keyed by the correlation id.
 */
public abstract class Order {
    private final AsciiStringBuilder correlationOrderId = new AsciiStringBuilder(32);
    private final List<OrderCancelReq> cancelRequests = new ArrayList<>(2);
    private String symbol;
    private Side side;
    private OrderType orderType;
    @Alphanumeric private long sourceId = Long.MIN_VALUE;
    @Alphanumeric private long destinationId = Long.MIN_VALUE;
    private OrderState state;
    @Decimal private long totalExecutedQuantity = Decimal64Utils.ZERO;
    @Decimal private long totalExecutedValue = Decimal64Utils.ZERO;
    @Decimal private long totalCommission = Decimal64Utils.ZERO;
    private OrderEntryReq first;   // oldest request kept (head of the chain)
    private OrderEntryReq working; // newest accepted request
    private OrderEntryReq last;    // newest request

    /** Called when the order is taken from the pool. */
    public void onInit() {
        state = OrderState.UNACKNOWLEDGED;
        totalExecutedQuantity = totalExecutedValue = totalCommission = Decimal64Utils.ZERO;
    }

    /** Fills the order from its new-order request; the entry becomes the first (and working) request. */
    public void init(OrderNewRequest request, OrderEntryReq entry) {
        CharSequenceUtil.copy(request.getOrderId(), correlationOrderId);
        symbol = CharSequenceUtil.toString(request.getSymbol());
        side = request.getSide();
        orderType = request.getOrderType();
        sourceId = request.getSourceId();
        destinationId = request.getDestinationId();
        first = working = last = entry.copyFrom(request, this);
    }

    /** Records a replace request as the newest (pending) request. */
    public void addReplace(OrderReplaceRequest request, OrderEntryReq entry) {
        entry.copyFrom(request, this);
        entry.setPrevious(last);
        last.setNext(entry);
        last = entry;
    }

    /** The pending replace with this order id becomes the working request; older requests go back to the pool. */
    public boolean onReplaceRequestAccept(CharSequence replacementOrderId, OrdersPool<?> pool) {
        OrderEntryReq req = findPendingReplace(replacementOrderId);
        if (req == null)
            return false;
        releaseRequests(first, req, pool);
        req.setPrevious(null);
        first = working = req;
        return true;
    }

    /** Unlinks the rejected pending replace and gives it back to the pool. */
    public boolean onReplaceRequestReject(CharSequence rejectedOrderId, OrdersPool<?> pool) {
        OrderEntryReq req = findPendingReplace(rejectedOrderId);
        if (req == null)
            return false;
        OrderEntryReq prev = req.getPrevious(), next = req.getNext();
        prev.setNext(next);
        if (next != null)
            next.setPrevious(prev);
        else
            last = prev;
        pool.release(req);
        return true;
    }

    private OrderEntryReq findPendingReplace(CharSequence orderId) {
        for (OrderEntryReq e = last; e != null && e != working; e = e.getPrevious())
            if (CharSequenceUtil.equals(e.getOrderId(), orderId))
                return e;
        return null;
    }

    /** True when any kept request of this order (working or pending) carries the order id. */
    public boolean hasOrderId(CharSequence orderId) {
        for (OrderEntryReq e = first; e != null; e = e.getNext())
            if (CharSequenceUtil.equals(e.getOrderId(), orderId))
                return true;
        return false;
    }

    public void clearReplacePending(OrdersPool<?> pool) {
        if (working == null)
            return;
        releaseRequests(working.getNext(), null, pool);
        working.setNext(null);
        last = working;
    }

    // Gives the requests from 'from' up to (not including) 'until' back to the pool.
    private static void releaseRequests(OrderEntryReq from, OrderEntryReq until, OrdersPool<?> pool) {
        for (OrderEntryReq e = from; e != until; ) {
            OrderEntryReq next = e.getNext();
            pool.release(e);
            e = next;
        }
    }

    public boolean isReplacePending() {
        return last != working;
    }

    public void add(OrderCancelReq cancelRequest) {
        cancelRequests.add(cancelRequest);
    }

    /** Removes the pending cancel request with this (non-empty) id; false when there is none. */
    public boolean removePendingCancelRequest(CharSequence requestId, OrdersPool<?> pool) {
        if (CharSequenceUtil.isEmptyOrNull(requestId))
            return false;
        for (int i = 0; i < cancelRequests.size(); i++) {
            if (CharSequenceUtil.equals(cancelRequests.get(i).getRequestId(), requestId)) {
                pool.release(cancelRequests.remove(i));
                return true;
            }
        }
        return false;
    }

    public void clearCancelPending(OrdersPool<?> pool) {
        for (int i = 0; i < cancelRequests.size(); i++)
            pool.release(cancelRequests.get(i));
        cancelRequests.clear();
    }

    public boolean isCancelPending() {
        return !cancelRequests.isEmpty();
    }

    /** The oldest pending cancel request, or null. */
    public OrderCancelReq getPendingCancelRequest() {
        return cancelRequests.isEmpty() ? null : cancelRequests.get(0);
    }

    public boolean isFinal() {
        return state == OrderState.REJECTED || state == OrderState.CANCELLED || state == OrderState.COMPLETELY_FILLED;
    }

    public boolean isActive() {
        return !isFinal();
    }

    public AsciiStringBuilder getCorrelationOrderId() { return correlationOrderId; }

    /** Order id of the working request (the one the receiver knows the order by). */
    public CharSequence getOrderId() { return working == null ? null : working.getOrderId(); }

    public OrderEntryReq getWorkingOrder() { return working; }

    public OrderEntryReq getLastOrder() { return last; }

    public String getSymbol() { return symbol; }

    public Side getSide() { return side; }

    public OrderType getOrderType() { return orderType; }

    public void setOrderType(OrderType orderType) { this.orderType = orderType; }

    @Alphanumeric public long getSourceId() { return sourceId; }

    @Alphanumeric public long getDestinationId() { return destinationId; }

    public OrderState getState() { return state; }

    public void setState(OrderState state) { this.state = state; }

    @Decimal public long getTotalExecutedQuantity() { return totalExecutedQuantity; }

    public void setTotalExecutedQuantity(@Decimal long value) { totalExecutedQuantity = value; }

    @Decimal public long getTotalExecutedValue() { return totalExecutedValue; }

    public void setTotalExecutedValue(@Decimal long value) { totalExecutedValue = value; }

    @Decimal public long getTotalCommission() { return totalCommission; }

    public void setTotalCommission(@Decimal long value) { totalCommission = value; }

    /** Executed value / executed quantity; zero when nothing was executed. */
    @Decimal public long getAverageExecutedPrice() {
        return Decimal64Utils.isPositive(totalExecutedQuantity) ? Decimal64Utils.divide(totalExecutedValue, totalExecutedQuantity) : Decimal64Utils.ZERO;
    }

    @Decimal public long getWorkingQuantity() {
        return working == null ? Decimal64Utils.NULL : working.getQuantity();
    }

    /** Working quantity less executed quantity, never below zero. */
    @Decimal public long getRemainingQuantity() {
        return Decimal64Utils.max(Decimal64Utils.ZERO, Decimal64Utils.subtract(getWorkingQuantity(), totalExecutedQuantity));
    }

    /** Largest quantity of the working and pending requests. */
    @Decimal public long getMaxOrderQuantity() {
        long result = getWorkingQuantity();
        for (OrderEntryReq e = working == null ? null : working.getNext(); e != null; e = e.getNext())
            result = Decimal64Utils.max(result, e.getQuantity());
        return result;
    }

    @Decimal public long getMaxRemainingQuantity() {
        return Decimal64Utils.max(Decimal64Utils.ZERO, Decimal64Utils.subtract(getMaxOrderQuantity(), totalExecutedQuantity));
    }

    /** Gives the requests and then the order itself back to the pool. */
    @SuppressWarnings("unchecked")
    public void release(OrdersPool<?> pool) {
        releaseRequests(first, null, pool);
        first = working = last = null;
        clearCancelPending(pool);
        ((OrdersPool<Order>) pool).release(this);
    }

    /** Forgets everything (requests are dropped, not released). */
    public void clear() {
        correlationOrderId.clear();
        cancelRequests.clear();
        symbol = null;
        side = null;
        orderType = null;
        sourceId = destinationId = Long.MIN_VALUE;
        state = null;
        totalExecutedQuantity = totalExecutedValue = totalCommission = Decimal64Utils.ZERO;
        first = working = last = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + correlationOrderId + (working != null && !CharSequenceUtil.equals(working.getOrderId(), correlationOrderId) ? "/" + working.getOrderId() : "")
            + " " + side + " " + Decimal64Utils.toString(getWorkingQuantity()) + " " + symbol + " " + state
            + " executed=" + Decimal64Utils.toString(totalExecutedQuantity) + "}";
    }
}
