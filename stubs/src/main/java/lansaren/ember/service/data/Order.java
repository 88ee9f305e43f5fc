// Small replacement for outside code: an order with its request copy, state, fills and pending cancels.
package lansaren.ember.service.data;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.Side;

import java.util.ArrayList;
import java.util.List;

public class Order {
    private final MutableOrderNewRequest request = new MutableOrderNewRequest();
    private final List<String> activeCancelRequests = new ArrayList<>(2);
    private OrderState state = OrderState.UNACKNOWLEDGED;
    private boolean cancelPending;
    @Decimal private long executedQuantity = Decimal64Utils.ZERO;
    @Decimal private long executedValue = Decimal64Utils.ZERO;

    /** Keeps a copy of the given request (its fields are copied). */
    public void setRequest(OrderEntryRequest r) {
        request.reuse();
        request.setSourceId(r.getSourceId());
        request.setDestinationId(r.getDestinationId());
        request.setOrderId(r.getOrderId());
        request.setTimestamp(r.getTimestamp());
        request.setSymbol(r.getSymbol());
        request.setSide(r.getSide());
        request.setOrderType(r.getOrderType());
        request.setInstrumentType(r.getInstrumentType());
        request.setQuantity(r.getQuantity());
        request.setMinQuantity(r.getMinQuantity());
        request.setDisplayQuantity(r.getDisplayQuantity());
        request.setLimitPrice(r.getLimitPrice());
        request.setStopPrice(r.getStopPrice());
        request.setTimeInForce(r.getTimeInForce());
        request.setExpireTime(r.getExpireTime());
        request.setExchangeId(r.getExchangeId());
        request.setAccount(r.getAccount());
        request.setTraderId(r.getTraderId());
    }

    public OrderEntryRequest getLastOrder() {
        return request;
    }

    /** Replaces are not kept, so the working order is the last one. */
    public OrderEntryRequest getWorkingOrder() {
        return request;
    }

    public CharSequence getOrderId() {
        return request.getOrderId();
    }

    public Side getSide() {
        return request.getSide();
    }

    public OrderState getState() {
        return state;
    }

    public void setState(OrderState state) {
        this.state = state;
    }

    public boolean isFinal() {
        return state.isFinal();
    }

    public boolean isActive() {
        return !isFinal();
    }

    @Decimal
    public long getTotalExecutedQuantity() {
        return executedQuantity;
    }

    /** Sum of quantity * price over all fills. */
    @Decimal
    public long getTotalExecutedValue() {
        return executedValue;
    }

    /** NULL before the first fill. */
    @Decimal
    public long getAveragePrice() {
        return Decimal64Utils.isZero(executedQuantity) ? Decimal64Utils.NULL : Decimal64Utils.divide(executedValue, executedQuantity);
    }

    public void addFill(@Decimal long quantity, @Decimal long price) {
        executedQuantity = Decimal64Utils.add(executedQuantity, quantity);
        executedValue = Decimal64Utils.add(executedValue, Decimal64Utils.multiply(quantity, price));
    }

    /** Order quantity less the executed quantity, never below zero. */
    @Decimal
    public long getRemainingQuantity() {
        return Decimal64Utils.max(Decimal64Utils.ZERO, Decimal64Utils.subtract(request.getQuantity(), executedQuantity));
    }

    /** Remaining quantity of an order the venue has opened; zero otherwise. */
    @Decimal
    public long getWorkingQuantity() {
        return state == OrderState.OPEN || state == OrderState.OPEN_PARTIALLY_FILLED ? getRemainingQuantity() : Decimal64Utils.ZERO;
    }

    /** The most that may still be filled: the remaining quantity while active, zero once final. */
    @Decimal
    public long getMaxRemainingQuantity() {
        return isActive() ? getRemainingQuantity() : Decimal64Utils.ZERO;
    }

    /** Request ids of cancels asked for and not yet answered, oldest first. */
    public List<String> getActiveCancelRequests() {
        return activeCancelRequests;
    }

    public boolean isCancelPending() {
        return cancelPending || !activeCancelRequests.isEmpty();
    }

    /** Marks a cancel in progress that has no request id of its own. */
    public void setCancelPending(boolean cancelPending) {
        this.cancelPending = cancelPending;
    }

    /** True when the given id is the only active cancel request. */
    public boolean isFirstActiveCancelRequest(CharSequence requestId) {
        return activeCancelRequests.size() == 1 && requestId != null && activeCancelRequests.get(0).contentEquals(requestId);
    }

    public void clear() {
        request.reuse();
        activeCancelRequests.clear();
        state = OrderState.UNACKNOWLEDGED;
        cancelPending = false;
        executedQuantity = Decimal64Utils.ZERO;
        executedValue = Decimal64Utils.ZERO;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + request.getOrderId() + ' ' + state + " executed=" + Decimal64Utils.toString(executedQuantity) + '}';
    }
}
