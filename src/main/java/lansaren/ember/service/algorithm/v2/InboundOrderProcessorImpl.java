/*
 * Receives client new, replace and cancel requests, checks them, records each one on a pooled
 * order in its own cache, and then calls an abstract hook. Any Throwable from the checks, the
 * recording or the hook becomes a reject for that request. Subclasses answer through the send...
 * helpers. Each helper fills a reused event from the order, applies it to the order through the
 * matching on... handler, and forwards it to the OMS only when leader. Lookups use the found field
 * together with idMatcher. A final order runs its onDeactivate hook before it is passed to
 * orders.deactivate.
 */
package lansaren.ember.service.algorithm.v2;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.Factory;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatus;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.v2.order.InboundOrder;
import lansaren.ember.service.algorithm.v2.order.OrderCancelReq;
import lansaren.ember.service.algorithm.v2.order.OrderEntryReq;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.ember.service.valid.InvalidOrderException;

import java.util.function.BiPredicate;

import javax.annotation.Nullable;

/**
 * Tracks the orders clients send to the algorithm. Client requests are checked, recorded on the
 * inbound order and handed to the handle... hooks; a failed check or a hook that throws rejects the
 * request back to its sender. The send... helpers answer for an inbound order through the state
 * machine. Events for the algorithm's own orders are ignored unless a subclass overrides them.
 */
public abstract class InboundOrderProcessorImpl<I extends InboundOrder> extends AbstractOrderProcessor<I> {
    /**
     * Inbound orders, built from the cache sizes in the settings and sharing the superclass
     * ordersPool. getOrder looks here first by correlation id, which Order.init copies from the
     * new request's order id.
     */
    protected final SingleSourceOrdersCache<I> orders;
    /**
     * One reused event for each send helper. prepare resets it on every call, so an event handed
     * on is overwritten by the next call of the same helper.
     */
    private final MutableOrderPendingNewEvent pendingNewEvent = new MutableOrderPendingNewEvent();
    private final MutableOrderNewEvent newEvent = new MutableOrderNewEvent();
    private final MutableOrderCancelEvent cancelEvent = new MutableOrderCancelEvent();
    private final MutableOrderTradeReportEvent tradeEvent = new MutableOrderTradeReportEvent();
    private final MutableOrderReplaceEvent replaceEvent = new MutableOrderReplaceEvent();
    /**
     * Scratch slot that idMatcher fills during visitActive, because a predicate can only return a
     * boolean. getOrder sets it back to null right after the scan.
     */
    private I found;
    /**
     * Matches an order when any request still kept in its chain carries the id. This covers
     * replace order ids as well as the original one.
     */
    private final BiPredicate<I, CharSequence> idMatcher = (order, id) -> {
        if (!order.hasOrderId(id))
            return false;
        found = order;
        return true;
    };

    public InboundOrderProcessorImpl(AlgorithmContext context, OrdersCacheSettings cacheSettings, Factory<I> orderFactory,
                                     Factory<OrderEntryReq> entryReqFactory) {
        super(context, cacheSettings, orderFactory, entryReqFactory);
        this.orders = new SingleSourceOrdersCache<>(cacheSettings.getInitialActiveOrdersCacheSize(), cacheSettings.getMaxInactiveOrdersCacheSize(), ordersPool);
    }

    /** The order is recorded (UNACKNOWLEDGED); answer it with the send... helpers or throw to reject it. */
    protected abstract void handleNewOrder(I order, OrderNewRequest request);

    /** The replace is recorded as pending; accept it with sendReplaceAccepted or throw to reject it. */
    protected abstract void handleReplace(I order, OrderReplaceRequest request);

    /** The cancel is recorded as pending; answer it with sendCancel or throw to reject it. */
    protected abstract void handleCancel(I order, OrderCancelRequest request);

    /** The order by correlation id, else the active order one of whose requests has this order id; null if none. */
    @Nullable
    public I getOrder(CharSequence orderId) {
        // The direct hit covers the correlation id. For example, an order created as A and
        // replaced by B is still found as A after the accept, even though A's entry has gone back
        // to the pool, and it is found as B through the scan below.
        I order = orders.get(orderId);
        // The scan runs only on a miss or an inactive hit. If the scan finds nothing, an inactive
        // order from the direct lookup is still returned, so callers that need a live order must
        // check isActive.
        if (order == null || !order.isActive()) {
            if (orders.visitActive(idMatcher, orderId))
                order = found;
            // Cleared on every path so that the field holds no pooled order between lookups.
            found = null;
        }
        return order;
    }

    /**
     * Used by the replace and cancel handlers. The exception is caught there and becomes the
     * reject reason.
     */
    private I getActiveOrder(CharSequence orderId) {
        I order = getOrder(orderId);
        if (order == null || !order.isActive())
            throw new IllegalArgumentException("Unknown or inactive order " + orderId);
        return order;
    }

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        I order = null;
        try {
            if (CharSequenceUtil.isEmptyOrNull(request.getOrderId()))
                throw InvalidOrderException.MISSING_ORDER_ID;
            // getOrder also returns inactive orders still cached under that correlation id, so an
            // id is refused while an earlier order with it remains in the cache.
            if (getOrder(request.getOrderId()) != null)
                throw new IllegalArgumentException("Duplicate order id " + request.getOrderId());
            I created = ordersPool.borrowOrder();
            created.init(request, ordersPool.borrowOrderEntryReq());
            orders.put(created);
            // order is set only after the cache holds the new order. The exception handler
            // therefore gets null when borrowing, init or put failed, and the recorded order when
            // the hook failed.
            order = created;
            handleNewOrder(order, request);
        } catch (Throwable e) {
            // The reject is built before the handler runs and is passed to it, along with the
            // possibly null order and the cause.
            handleNewOrderException(request, order, e, prepareOrderSubmitReject(request, formatRejectionReason(e)));
        }
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        I order = null;
        try {
            if (CharSequenceUtil.isEmptyOrNull(request.getOrderId()))
                throw InvalidOrderException.MISSING_ORDER_ID;
            if (CharSequenceUtil.isEmptyOrNull(request.getOriginalOrderId()))
                throw InvalidOrderException.MISSING_ORIGINAL_ORDER_ID;
            // A replace must carry a new order id. Reusing the original one would make the two
            // chain entries indistinguishable in hasOrderId and findPendingReplace.
            if (CharSequenceUtil.equals(request.getOrderId(), request.getOriginalOrderId()))
                throw InvalidOrderException.DUPLICATE_MODIFY_ORDER_ID;
            // The original id may be the correlation id or the id of any request kept on an active
            // order, so a replace can chain onto a still-pending replace.
            I original = getActiveOrder(request.getOriginalOrderId());
            // Appended as the newest (last) entry, so isReplacePending is already true when
            // handleReplace runs, and sendReplaceAccepted answers this entry.
            original.addReplace(request, ordersPool.borrowOrderEntryReq());
            order = original;
            handleReplace(order, request);
        } catch (Throwable e) {
            handleReplaceOrderException(request, order, e, prepareOrderReplaceReject(request, formatRejectionReason(e)));
        }
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        I order = null;
        try {
            if (CharSequenceUtil.isEmptyOrNull(request.getOrderId()))
                throw InvalidOrderException.MISSING_ORDER_ID;
            // The request id is what sendCancel copies into the cancel event and what
            // removePendingCancelRequest matches, so it is required.
            if (CharSequenceUtil.isEmptyOrNull(request.getRequestId()))
                throw new IllegalArgumentException("Missing request id");
            I target = getActiveOrder(request.getOrderId());
            // The request is copied into a pooled cancel entry and appended to the order's list.
            // sendCancel answers the oldest entry in that list.
            target.add(ordersPool.borrowCancelReq().copyFrom(request));
            order = target;
            handleCancel(order, request);
        } catch (Throwable e) {
            handleCancelException(request, order, e, prepareCancelReject(request, formatRejectionReason(e)));
        }
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        // not answered
    }

    @Override
    protected void deactivateIfFinal(I order) {
        if (order.isFinal()) {
            // The hook runs while the order is still in the active cache, before orders.deactivate
            // takes it out.
            order.onDeactivate();
            orders.deactivate(order);
        }
    }

    // Answers for inbound orders: each event goes through the state machine, then to the OMS when leader.

    public void sendPendingNew(I order) {
        if (checkActive(order)) {
            MutableOrderPendingNewEvent e = prepare(pendingNewEvent, order, order.getWorkingOrder(), OrderStatus.PENDING_NEW);
            // The order is updated through the handler whether or not this node is leader. Only
            // the OMS send is gated, so the order state stays the same on every node.
            onOrderPendingNew(order, e);
            if (isLeader())
                oms.onOrderPendingNewEvent(e);
        }
    }

    public void sendNew(I order) {
        if (checkActive(order)) {
            // Reports PARTIALLY_FILLED instead of NEW once anything has executed.
            MutableOrderNewEvent e = prepare(newEvent, order, order.getWorkingOrder(), openStatus(order));
            onOrderNew(order, e);
            if (isLeader())
                oms.onOrderNewEvent(e);
        }
    }

    /** Cancels the order; answers its oldest pending cancel request when there is one. */
    public void sendCancel(I order, @Nullable CharSequence reason) {
        if (checkActive(order)) {
            MutableOrderCancelEvent e = prepare(cancelEvent, order, order.getWorkingOrder(), OrderStatus.CANCELED);
            OrderCancelReq request = order.getPendingCancelRequest();
            if (request != null) {
                e.setRequestId(request.getRequestId());
                // An explicit reason wins. A null reason falls back to the reason on the oldest
                // pending cancel request, and stays null when there is none.
                if (reason == null)
                    reason = request.getReason();
            }
            e.setReason(reason);
            // A canceled order has nothing left to work, whatever prepare copied from the order.
            e.setRemainingQuantity(Decimal64Utils.ZERO);
            onOrderCancel(order, e);
            if (isLeader())
                oms.onOrderCancelEvent(e);
        }
    }

    public void sendTradeReport(I order, @Decimal long price, @Decimal long quantity) {
        if (checkActive(order)) {
            // The status is left null here and chosen below, after the remaining quantity is
            // known.
            MutableOrderTradeReportEvent e = prepare(tradeEvent, order, order.getWorkingOrder(), null);
            // The totals include this fill because the order's own totals are updated only through
            // onTradeReport. Example: working quantity 10, 4 executed for a value of 400, and a
            // fill of 3 at 101 give executed 7, value 703, an average of about 100.43 and
            // remaining 3, so the status is PARTIALLY_FILLED. A fill of 6 instead leaves remaining
            // 0, so the status is COMPLETELY_FILLED, and an overfill is clamped to 0.
            long executed = Decimal64Utils.add(order.getTotalExecutedQuantity(), quantity);
            long value = Decimal64Utils.add(order.getTotalExecutedValue(), Decimal64Utils.multiply(price, quantity));
            long remaining = Decimal64Utils.max(Decimal64Utils.ZERO, Decimal64Utils.subtract(order.getWorkingQuantity(), executed));
            e.setTradePrice(price);
            e.setTradeQuantity(quantity);
            e.setCommission(Decimal64Utils.ZERO);
            e.setCumulativeQuantity(executed);
            e.setAveragePrice(Decimal64Utils.divide(value, executed));
            e.setRemainingQuantity(remaining);
            e.setOrderStatus(Decimal64Utils.isPositive(remaining) ? OrderStatus.PARTIALLY_FILLED : OrderStatus.COMPLETELY_FILLED);
            onTradeReport(order, e);
            if (isLeader())
                oms.onOrderTradeReportEvent(e);
        }
    }

    /** Accepts the newest pending replace: it becomes the working request. */
    public void sendReplaceAccepted(I order) {
        if (!checkActive(order))
            return;
        if (!order.isReplacePending()) {
            logger.warn("No pending replace to accept for order %s").with(order);
            return;
        }
        // The newest request is the one accepted, even when several replaces are pending.
        OrderEntryReq replacement = order.getLastOrder();
        // Remaining is measured against the new quantity. Example: a replace down to 5 after 7
        // have executed gives 0, so the event reports COMPLETELY_FILLED.
        long remaining = Decimal64Utils.max(Decimal64Utils.ZERO, Decimal64Utils.subtract(replacement.getQuantity(), order.getTotalExecutedQuantity()));
        MutableOrderReplaceEvent e = prepare(replaceEvent, order, replacement,
            Decimal64Utils.isPositive(remaining) ? openStatus(order) : OrderStatus.COMPLETELY_FILLED);
        // The original id is the request just before the replacement in the chain, which may
        // itself be a pending replace rather than the working request.
        e.setOriginalOrderId(replacement.getPrevious().getOrderId());
        e.setRemainingQuantity(remaining);
        onOrderReplace(order, e);
        if (isLeader())
            oms.onOrderReplaceEvent(e);
    }

    private boolean checkActive(I order) {
        if (order.isActive())
            return true;
        logger.warn("Not answering for inactive order %s").with(order);
        return false;
    }

    private OrderStatus openStatus(I order) {
        return Decimal64Utils.isPositive(order.getTotalExecutedQuantity()) ? OrderStatus.PARTIALLY_FILLED : OrderStatus.NEW;
    }

    /** Fills a reused event for the order: from the algorithm to the order's sender. */
    private <E extends MutableOrderEvent> E prepare(E e, I order, OrderEntryReq entry, @Nullable OrderStatus status) {
        // reuse clears what the previous call left. The event goes from the algorithm back to the
        // order's source, with the order id taken from the given entry and the correlation id
        // always taken from the order.
        e.reuse();
        e.setSourceId(algorithmId);
        e.setDestinationId(order.getSourceId());
        e.setTimestamp(currentTime());
        e.setEventId(requestSequence.next());
        e.setOrderId(entry.getOrderId());
        e.setCorrelationOrderId(order.getCorrelationOrderId());
        e.setOrderStatus(status);
        e.setSymbol(order.getSymbol());
        e.setSide(order.getSide());
        e.setOrderType(order.getOrderType());
        e.setTimeInForce(entry.getTimeInForce());
        e.setQuantity(entry.getQuantity());
        e.setLimitPrice(entry.getLimitPrice());
        e.setCumulativeQuantity(order.getTotalExecutedQuantity());
        e.setAveragePrice(order.getAverageExecutedPrice());
        // Cumulative quantity, average price and remaining quantity come from the order's current
        // totals. sendCancel, sendTradeReport and sendReplaceAccepted overwrite the fields that
        // their event changes.
        e.setRemainingQuantity(order.getRemainingQuantity());
        return e;
    }

    // Events for the algorithm's own (outbound) orders: ignored here; subclasses override what they track.

    protected void ignoreEvent(OrderEvent e) {
        // The guard avoids building the log message when tracing is off.
        if (logger.isTraceEnabled())
            logger.trace("Ignoring %s for order %s").with(e.getClass().getSimpleName()).with(e.getOrderId());
    }

    /**
     * Each event below is only traced, so no order state changes here unless a subclass overrides
     * the method.
     */
    @Override public void onOrderPendingNewEvent(OrderPendingNewEvent e) { ignoreEvent(e); }

    @Override public void onOrderNewEvent(OrderNewEvent e) { ignoreEvent(e); }

    @Override public void onOrderRejectEvent(OrderRejectEvent e) { ignoreEvent(e); }

    @Override public void onOrderPendingCancelEvent(OrderPendingCancelEvent e) { ignoreEvent(e); }

    @Override public void onOrderCancelEvent(OrderCancelEvent e) { ignoreEvent(e); }

    @Override public void onOrderCancelRejectEvent(OrderCancelRejectEvent e) { ignoreEvent(e); }

    @Override public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent e) { ignoreEvent(e); }

    @Override public void onOrderReplaceEvent(OrderReplaceEvent e) { ignoreEvent(e); }

    @Override public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent e) { ignoreEvent(e); }

    @Override public void onOrderTradeReportEvent(OrderTradeReportEvent e) { ignoreEvent(e); }

    @Override public void onOrderTradeCancelEvent(OrderTradeCancelEvent e) { ignoreEvent(e); }

    @Override public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent e) { ignoreEvent(e); }

    @Override public void onOrderStatusEvent(OrderStatusEvent e) { ignoreEvent(e); }

    @Override public void onOrderRestateEvent(OrderRestateEvent e) { ignoreEvent(e); }
}
