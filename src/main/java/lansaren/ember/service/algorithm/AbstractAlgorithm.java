/*
 * Turns client orders into pooled parent orders, hands each to a subclass through handleNewOrder,
 * and tracks the child orders the subclass sends with submit. Child events are looked up by order
 * id, update the child's state, detach final children from their parent and then reach a handleXxx
 * hook. Subclasses answer the client through the sendXxx methods, which set the parent state, fill
 * a shared event instance and, once the parent is final, unregister it and return it to the pool.
 * State changes happen on every node, but messages reach the OMS only while the last node status
 * received is LEADER.
 */
package lansaren.ember.service.algorithm;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.util.Factory;
import lansaren.anvil.util.ObjectPool;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEntryRequest;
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
import lansaren.ember.message.trade.OrderRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatus;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.service.algorithm.md.InstrumentData;
import lansaren.ember.service.data.Order;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** Parent/child base: client orders become pooled parents, children go out through submit; nothing is sent until LEADER. */
public abstract class AbstractAlgorithm<Parent extends AlgoOrder, Instrument extends InstrumentData>
        extends AbstractAlgorithmBase<Instrument> {

    /**
     * At least 16; sizes both order maps and the parent pool.
     */
    private final int                                   cacheSize;
    /**
     * Active parents keyed by the client order id as a String; removed in deactivate.
     */
    private final Map<String, Parent>                   parents;
    /**
     * Active children keyed by child order id; removed when a child reaches a final state.
     */
    private final Map<String, ChildOrder<Parent>>       children;
    /**
     * Borrowed from in onNewOrderRequest and released into in deactivate.
     */
    private ObjectPool<Parent>                          parentPool; // created on first use, after the subclass is built
    /**
     * Until a LEADER status arrives, every isLeader check fails and no message is sent to the OMS.
     */
    private NodeStatus                                  nodeStatus = NodeStatus.BOOTSTRAP;

    /**
     * These instances are reused for every send of their kind: reuse() wipes them, so an event
     * kept by a caller is overwritten by the next send of the same kind.
     */
    private final MutableOrderCancelRequest             cancelRequest = new MutableOrderCancelRequest();
    private final MutableOrderPendingNewEvent           pendingNewEvent = new MutableOrderPendingNewEvent();
    private final MutableOrderNewEvent                  newEvent = new MutableOrderNewEvent();
    private final MutableOrderRejectEvent               rejectEvent = new MutableOrderRejectEvent();
    private final MutableOrderCancelEvent               cancelEvent = new MutableOrderCancelEvent();
    private final MutableOrderCancelRejectEvent         cancelRejectEvent = new MutableOrderCancelRejectEvent();
    private final MutableOrderReplaceRejectEvent        replaceRejectEvent = new MutableOrderReplaceRejectEvent();
    private final MutableOrderTradeReportEvent          tradeEvent = new MutableOrderTradeReportEvent();

    public AbstractAlgorithm(AlgorithmContext context, OrdersCacheSettings cacheSettings) {
        super(context);
        // For example, an initial cache size of 10 gives 16 and one of 1000 gives 1000.
        cacheSize = Math.max(16, cacheSettings.getInitialActiveOrdersCacheSize());
        parents = new HashMap<>(cacheSize);
        children = new HashMap<>(cacheSize);
    }

    /** Supplies new parent orders for the pool; first called with the first client order. */
    protected abstract Factory<Parent> createParentOrderFactory();

    /** Called for each accepted client order; the parent is UNACKNOWLEDGED and registered. */
    protected abstract void handleNewOrder(Parent order, OrderNewRequest request);

    /**
     * Override to make submit create a subclass of ChildOrder.
     */
    protected ChildOrder<Parent> createChildOrder() {
        return new ChildOrder<>();
    }

    public void onNodeStatusEvent(NodeStatusEvent event) {
        // Any status other than LEADER stops sending again, even after the node was leader.
        nodeStatus = event.getNodeStatus();
        LOGGER.info("Node status %s").with(nodeStatus);
    }

    protected boolean isLeader() {
        return nodeStatus == NodeStatus.LEADER;
    }

    // ---- client requests

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        // The pool's capacity is cacheSize; the factory is requested only here, once.
        if (parentPool == null)
            parentPool = new ObjectPool<>(cacheSize, createParentOrderFactory());
        // The borrowed parent goes back to the pool in deactivate once it reaches a final state.
        Parent parent = parentPool.borrow();
        parent.setRequest(request);
        parent.setState(OrderState.UNACKNOWLEDGED);
        // A second order with the same id replaces the first in the map, and the first can no
        // longer be found for cancels.
        parents.put(key(request.getOrderId()), parent);
        handleNewOrder(parent, request);
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        // Replaces are always rejected; answer addresses the event to the requester and copies the
        // request's order id.
        MutableOrderReplaceRejectEvent e = answer(replaceRejectEvent, request);
        e.setOriginalOrderId(request.getOriginalOrderId());
        e.setReason("Replace is not supported");
        if (isLeader())
            getOMS().onOrderReplaceRejectEvent(e);
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        // An order id of null gives a null key, which matches nothing, so the cancel is rejected
        // as unknown.
        Parent parent = parents.get(key(request.getOrderId()));
        if (parent == null) {
            MutableOrderCancelRejectEvent e = answer(cancelRejectEvent, request);
            e.setRequestId(request.getRequestId());
            e.setReason("Unknown order");
            if (isLeader())
                getOMS().onOrderCancelRejectEvent(e);
            return;
        }
        // Recorded so that a later sendCancelEvent without a request id can answer it, and
        // sendCancelRejectEvent can remove it.
        parent.getActiveCancelRequests().add(String.valueOf(request.getRequestId()));
        handleCancel(parent, request);
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
    }

    /**
     * By default a client cancel cancels all children and passes on the client's request id.
     */
    protected void handleCancel(Parent order, OrderCancelRequest request) {
        cancelAlgoOrder(order, request.getReason(), request.getRequestId());
    }

    protected void cancelAlgoOrder(Parent order, CharSequence reason) {
        cancelAlgoOrder(order, reason, null);
    }

    /** Cancels every active child not already being cancelled; with no active child the parent is cancelled at once. */
    protected void cancelAlgoOrder(Parent order, CharSequence reason, @Nullable CharSequence requestId) {
        // Set before the loop, so the parent is cancel-pending even when nothing is sent.
        order.setCancelPending(true);
        List<ChildOrder> active = order.getActiveChildren();
        for (int i = 0; i < active.size(); i++) {
            ChildOrder child = active.get(i);
            if (child.isCancelPending())
                continue;
            // Each child cancel gets a fresh id from the shared request sequence; storing it on
            // the child lets a cancel reject remove it again.
            CharSequence childRequestId = context.getRequestSequence().next();
            child.getActiveCancelRequests().add(childRequestId.toString());
            // Clears what the previous child's cancel left in the shared request.
            cancelRequest.reuse();
            cancelRequest.setSourceId(id);
            cancelRequest.setDestinationId(child.getLastOrder().getDestinationId());
            cancelRequest.setOrderId(child.getOrderId());
            cancelRequest.setRequestId(childRequestId);
            cancelRequest.setReason(reason);
            cancelRequest.setTimestamp(currentTime());
            if (isLeader())
                getOMS().onCancelOrderRequest(cancelRequest);
        }
        // While children are still active, no parent cancel is sent here; the base child hooks are
        // empty, so the parent stays cancel-pending until subclass code calls sendCancelEvent.
        if (!order.hasActiveChildren())
            sendCancelEvent(order, reason, requestId);
    }

    // ---- child orders

    /** Sends a child order; order id (from the request sequence), source and timestamp are filled in when missing. */
    protected ChildOrder<Parent> submit(Parent parent, MutableOrderNewRequest request) {
        // An id drawn here comes from the same sequence as child cancel request ids.
        if (!request.hasOrderId())
            request.setOrderId(context.getRequestSequence().next());
        if (!request.hasSourceId())
            request.setSourceId(id);
        if (!request.hasTimestamp())
            request.setTimestamp(currentTime());
        ChildOrder<Parent> child = createChildOrder();
        child.setRequest(request);
        child.setState(OrderState.UNACKNOWLEDGED);
        // The child is registered and attached to the parent on every node, so followers keep the
        // same state; only the send depends on leadership.
        children.put(key(request.getOrderId()), child);
        parent.addActiveChild(child);
        if (isLeader())
            getOMS().onNewOrderRequest(request);
        return child;
    }

    @Nullable
    private ChildOrder<Parent> findChild(OrderEvent event) {
        // A null order id gives a null key, which matches no child, so the event is only logged as
        // unknown.
        ChildOrder<Parent> child = children.get(key(event.getOrderId()));
        if (child == null)
            LOGGER.warn("Event for unknown order: %s").with(event);
        return child;
    }

    private void setChildState(ChildOrder<Parent> child, OrderState state) {
        child.setState(state);
        // A final child leaves the lookup map and its parent's active list. The parent can be null
        // because deactivate clears the links of children that outlive their parent.
        if (state.isFinal()) {
            children.remove(key(child.getOrderId()));
            Parent parent = child.getParent();
            if (parent != null && parent.hasActiveChild(child))
                parent.removeActiveChild(child);
        }
    }

    private void ignore(OrderEvent event) {
        // The check skips building the log entry when trace logging is off.
        if (LOGGER.isTraceEnabled())
            LOGGER.trace("Ignored %s").with(event);
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        ChildOrder<Parent> child = findChild(event);
        if (child != null) {
            // Only moves forward: a pending-new that arrives after the child is open leaves the
            // state unchanged.
            if (child.getState() == OrderState.UNACKNOWLEDGED)
                child.setState(OrderState.ACKNOWLEDGED);
            handleOrderPendingNewEvent(child, event);
        }
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        ChildOrder<Parent> child = findChild(event);
        if (child != null) {
            // OPEN is set only from the two unacknowledged states, so an ack that arrives after a
            // fill does not undo the fill state.
            if (child.getState() == OrderState.UNACKNOWLEDGED || child.getState() == OrderState.ACKNOWLEDGED)
                child.setState(OrderState.OPEN);
            handleOrderNewEvent(child, event);
        }
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        ChildOrder<Parent> child = findChild(event);
        if (child != null) {
            // REJECTED is final, so the child is already unregistered and detached when the hook
            // runs.
            setChildState(child, OrderState.REJECTED);
            handleOrderRejectEvent(child, event);
        }
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        ChildOrder<Parent> child = findChild(event);
        if (child != null) {
            setChildState(child, OrderState.CANCELLED);
            handleOrderCancelEvent(child, event);
        }
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        ChildOrder<Parent> child = findChild(event);
        if (child != null) {
            // Only the request id is dropped; the child's state and its parent are unchanged.
            remove(child.getActiveCancelRequests(), event.getRequestId());
            LOGGER.warn("Cancel rejected: %s").with(event);
            handleOrderCancelRejectEvent(child, event);
        }
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        ChildOrder<Parent> child = findChild(event);
        if (child != null) {
            // The fill is added before the state is derived, so the remaining quantity already
            // includes it. For a child of 100, fills of 40 and then 60 give OPEN_PARTIALLY_FILLED
            // and then COMPLETELY_FILLED, which also unregisters the child.
            child.addFill(event.getTradeQuantity(), event.getTradePrice());
            setChildState(child, filled(child, event));
            handleTradeEvent(child, event);
        }
    }

    /**
     * Pending cancel, pending replace, replace, status and restate events change no child state
     * and are only traced.
     */
    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) { ignore(event); }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) { ignore(event); }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) { ignore(event); }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        ChildOrder<Parent> child = children.get(key(event.getOriginalOrderId())); // the event's order id is the replacement's
        // A replace reject changes no state; an id that matches no child is only traced.
        if (child != null)
            handleOrderReplaceRejectEvent(child, event);
        else
            ignore(event);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) { ignore(event); }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) { ignore(event); }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        // Only logged: fills already added to the child stay counted.
        LOGGER.warn("Trade cancel is not supported: %s").with(event);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        LOGGER.warn("Trade correct is not supported: %s").with(event);
    }

    // ---- hooks for child events, called after the child is updated (final children have left the parent)

    protected void handleOrderPendingNewEvent(ChildOrder<Parent> order, OrderPendingNewEvent event) {
    }

    protected void handleOrderNewEvent(ChildOrder<Parent> order, OrderNewEvent event) {
    }

    protected void handleOrderCancelEvent(ChildOrder<Parent> order, OrderCancelEvent event) {
    }

    protected void handleOrderRejectEvent(ChildOrder<Parent> order, OrderRejectEvent event) {
    }

    protected void handleTradeEvent(ChildOrder<Parent> order, OrderTradeReportEvent event) {
    }

    protected void handleOrderCancelRejectEvent(ChildOrder<Parent> order, OrderCancelRejectEvent event) {
    }

    protected void handleOrderReplaceRejectEvent(ChildOrder<Parent> order, OrderReplaceRejectEvent event) {
    }

    // ---- events for parent orders

    protected void sendPendingNewEvent(Parent order) {
        // The state is set before fill, so the event's status comes from it; ACKNOWLEDGED maps to
        // PENDING_NEW.
        order.setState(OrderState.ACKNOWLEDGED);
        MutableOrderPendingNewEvent e = fill(pendingNewEvent, order);
        if (isLeader())
            getOMS().onOrderPendingNewEvent(e);
    }

    protected void sendNewEvent(Parent order) {
        // OPEN is reported as status NEW.
        order.setState(OrderState.OPEN);
        MutableOrderNewEvent e = fill(newEvent, order);
        if (isLeader())
            getOMS().onOrderNewEvent(e);
    }

    protected void sendRejectEvent(Parent order, CharSequence reason) {
        // REJECTED is final, so deactivate returns the parent to the pool after the event has gone
        // out.
        order.setState(OrderState.REJECTED);
        MutableOrderRejectEvent e = fill(rejectEvent, order);
        e.setReason(reason);
        if (isLeader())
            getOMS().onOrderRejectEvent(e);
        deactivate(order, e);
    }

    /** With no request id the event answers the oldest active client cancel, if any. */
    protected void sendCancelEvent(Parent order, CharSequence reason, @Nullable CharSequence requestId) {
        // For example, with active client cancels "5" and "6" and no request id passed, the event
        // answers "5".
        if (requestId == null && !order.getActiveCancelRequests().isEmpty())
            requestId = order.getActiveCancelRequests().get(0);
        order.setState(OrderState.CANCELLED);
        MutableOrderCancelEvent e = fill(cancelEvent, order);
        e.setReason(reason);
        e.setRequestId(requestId);
        if (isLeader())
            getOMS().onOrderCancelEvent(e);
        deactivate(order, e);
    }

    /** Also drops the request from the parent's active cancel requests. */
    protected void sendCancelRejectEvent(Parent order, CharSequence reason, CharSequence requestId) {
        // Removes the last matching entry; the parent's state is unchanged and it stays active.
        remove(order.getActiveCancelRequests(), requestId);
        MutableOrderCancelRejectEvent e = fill(cancelRejectEvent, order);
        e.setReason(reason);
        e.setRequestId(requestId);
        if (isLeader())
            getOMS().onOrderCancelRejectEvent(e);
    }

    /** The parent's fill for a child fill: trade price and quantity from the child, totals as after this fill. */
    protected MutableOrderTradeReportEvent makeParentTradeReportEvent(Parent order, OrderTradeReportEvent childEvent) {
        // Totals are read before the fill is added to the parent, so call this before
        // sendTradeEvent, which adds the fill. The shared tradeEvent is returned and is
        // overwritten by the next call.
        MutableOrderTradeReportEvent e = fill(tradeEvent, order);
        long quantity = childEvent.getTradeQuantity();
        long price = childEvent.getTradePrice();
        // For example, on an order of 100 with 40 already executed and a total executed value of
        // 400, a child fill of 60 at 11 gives a cumulative quantity of 100, a remaining quantity
        // of 0, an average of (400 + 660) / 100 = 10.6 and COMPLETELY_FILLED; a fill of 20 at 11
        // gives 60, 40, 620 / 60 and PARTIALLY_FILLED.
        long cumulative = Decimal64Utils.add(order.getTotalExecutedQuantity(), quantity);
        // The remaining quantity is clamped at zero when fills exceed the order quantity.
        long remaining = Decimal64Utils.max(Decimal64Utils.ZERO, Decimal64Utils.subtract(order.getLastOrder().getQuantity(), cumulative));
        e.setTradeQuantity(quantity);
        e.setTradePrice(price);
        e.setCommission(childEvent.getCommission());
        e.setCumulativeQuantity(cumulative);
        e.setAveragePrice(Decimal64Utils.divide(Decimal64Utils.add(order.getTotalExecutedValue(), Decimal64Utils.multiply(quantity, price)), cumulative));
        e.setRemainingQuantity(remaining);
        e.setOrderStatus(Decimal64Utils.isPositive(remaining) ? OrderStatus.PARTIALLY_FILLED : OrderStatus.COMPLETELY_FILLED);
        return e;
    }

    /** Adds the fill to the parent, sets its state from the remaining quantity and sends the event. */
    protected void sendTradeEvent(Parent order, OrderTradeReportEvent event) {
        order.addFill(event.getTradeQuantity(), event.getTradePrice());
        // The state is derived after addFill, so the remaining quantity already includes this
        // fill.
        order.setState(filled(order, event));
        if (isLeader())
            getOMS().onOrderTradeReportEvent(event);
        // A completely filled parent is released here, after the event was sent.
        deactivate(order, event);
    }

    // ---- helpers

    private static OrderState filled(Order order, OrderTradeReportEvent event) {
        // A fill is complete when the event says so or when the order has nothing left to fill;
        // otherwise it is a partial fill.
        return event.getOrderStatus() == OrderStatus.COMPLETELY_FILLED ||
                Decimal64Utils.isLessOrEqual(order.getRemainingQuantity(), Decimal64Utils.ZERO) ?
                OrderState.COMPLETELY_FILLED : OrderState.OPEN_PARTIALLY_FILLED;
    }

    /** A final parent is deactivated, unregistered, detached from its remaining children and given back to the pool. */
    private void deactivate(Parent order, OrderEvent event) {
        // Called after every reject, cancel and trade send; non-final parents are left untouched.
        if (!order.isFinal())
            return;
        order.onDeactivate(event);
        parents.remove(key(order.getOrderId()));
        List<ChildOrder> active = order.getActiveChildren();
        // Children still active keep receiving events after this; their parent link is cleared so
        // setChildState no longer touches the pooled parent.
        for (int i = 0; i < active.size(); i++)
            active.get(i).parent = null;
        // Cleared before release so a parent borrowed later carries no request, fills or children
        // from this one.
        order.clear();
        parentPool.release(order);
    }

    private <E extends MutableOrderEvent> E fill(E e, Parent order) {
        // The last client request held by the parent supplies the fields copied into the event;
        // its source becomes the event's destination, so the event goes back to the client.
        OrderEntryRequest r = order.getLastOrder();
        e.reuse();
        e.setSourceId(id);
        e.setDestinationId(r.getSourceId());
        e.setTimestamp(currentTime());
        e.setOrderId(r.getOrderId());
        // Derived from the parent's current state, which each sendXxx sets just before calling
        // this method.
        e.setOrderStatus(status(order.getState()));
        e.setSymbol(r.getSymbol());
        e.setSide(r.getSide());
        e.setOrderType(r.getOrderType());
        e.setInstrumentType(r.getInstrumentType());
        e.setTimeInForce(r.getTimeInForce());
        e.setQuantity(r.getQuantity());
        e.setLimitPrice(r.getLimitPrice());
        e.setCumulativeQuantity(order.getTotalExecutedQuantity());
        e.setAveragePrice(order.getAveragePrice());
        // The maximum remaining quantity is used, not the remaining quantity that filled reads.
        e.setRemainingQuantity(order.getMaxRemainingQuantity());
        return e;
    }

    /**
     * A smaller fill for replies where no parent order is used: only routing, time and the
     * requested order id.
     */
    private <E extends MutableOrderEvent> E answer(E e, OrderRequest request) {
        e.reuse();
        e.setSourceId(id);
        e.setDestinationId(request.getSourceId());
        e.setTimestamp(currentTime());
        e.setOrderId(request.getOrderId());
        return e;
    }

    private static OrderStatus status(OrderState state) {
        // UNACKNOWLEDGED, ACKNOWLEDGED and any other state not listed map to PENDING_NEW.
        switch (state) {
            case OPEN: return OrderStatus.NEW;
            case OPEN_PARTIALLY_FILLED: return OrderStatus.PARTIALLY_FILLED;
            case REJECTED: return OrderStatus.REJECTED;
            case CANCELLED: return OrderStatus.CANCELED;
            case COMPLETELY_FILLED: return OrderStatus.COMPLETELY_FILLED;
            default: return OrderStatus.PENDING_NEW;
        }
    }

    private static void remove(List<String> requestIds, @Nullable CharSequence requestId) {
        // With duplicate ids the newest entry is removed; a null id or an absent id removes
        // nothing.
        int i = requestId == null ? -1 : requestIds.lastIndexOf(requestId.toString());
        if (i >= 0)
            requestIds.remove(i);
    }

    @Nullable
    private static String key(@Nullable CharSequence orderId) {
        // String keys compare by content, so a lookup with any CharSequence finds what was stored
        // under the same text.
        return orderId == null ? null : orderId.toString();
    }
}
