/*
 * Tracks the lifecycle of an algorithm's child orders. Execution and OMS events become internal
 * OrderState transitions, and pending cancel and replace entries are borrowed from and returned to
 * a shared pool. Fills add up into executed quantity, value and commission. Each handler first
 * mutates the order, then calls assertOrderState to log any mismatch with the status the event
 * reports, then calls the subclass hook deactivateIfFinal. Requests that fail while this node is
 * leader produce reject events, built in reusable instances and fed both to the OMS and back
 * through the matching handler.
 */
package lansaren.ember.service.algorithm.v2;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.Factory;
import lansaren.anvil.util.ReusableException;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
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
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.service.OrderMessageHandler;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.v2.order.Order;
import lansaren.ember.service.algorithm.v2.order.OrderEntryReq;
import lansaren.ember.service.algorithm.v2.order.OrdersPool;
import lansaren.ember.service.algorithm.v2.order.OrdersPoolImpl;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.ember.service.valid.InvalidOrderException;
import lansaren.ember.util.CharSequenceSequence;
import lansaren.gflog.Log;

import java.util.function.Consumer;

/**
 * @param <O> Order type
 */
abstract class AbstractOrderProcessor<O extends Order> implements OrderEventProcessor<O>, OrderMessageHandler {

    /**
     * A compile-time constant set to true, so assertOrderState runs its consistency checks for
     * every event that carries a non-null order status.
     */
    protected static final boolean VERBOSE = true;

    protected final Log                      logger;
    protected final EpochClock               clock;
    protected final OrderMessageHandler      oms;
    /**
     * Supplies the event IDs stamped on every reject event built by the prepare methods; each
     * prepare call consumes one ID.
     */
    protected final CharSequenceSequence     requestSequence;
    /**
     * Taken unchanged from the context ID at construction.
     */
    @Alphanumeric
    protected final long                     algorithmId;
    /**
     * Starts as BOOTSTRAP until the first NodeStatusEvent arrives, and decides whether the
     * exception handlers emit reject events.
     */
    protected NodeStatus                     nodeStatus = NodeStatus.BOOTSTRAP;
    /**
     * Optional and null until setExceptionListener is called; every exception handler null-checks
     * it before use.
     */
    protected Consumer<Throwable>            exceptionListener;

    /**
     * Shared with the Order methods that borrow or release cancel and replace request entries, so
     * those entries return here when cleared.
     */
    protected final OrdersPool<O>            ordersPool;
    /**
     * The three reject events are single instances overwritten by each prepare call, so a returned
     * event is valid only until the next prepare call of the same kind.
     */
    protected final MutableOrderRejectEvent  orderRejectEvent = new MutableOrderRejectEvent();
    protected final MutableOrderCancelRejectEvent orderCancelRejectEvent = new MutableOrderCancelRejectEvent();
    protected final MutableOrderReplaceRejectEvent orderReplaceRejectEvent = new MutableOrderReplaceRejectEvent();

    public AbstractOrderProcessor(AlgorithmContext context, OrdersCacheSettings cacheSettings, Factory<O> orderFactory,
                                  Factory<OrderEntryReq> entryReqFactory)
    {
        this.algorithmId = context.getId();
        this.clock = context.getClock();
        this.logger = context.getLogger();
        this.requestSequence = context.getRequestSequence();
        this.oms = context.getOMS();
        // The pool's initial capacity comes from the active-orders cache setting.
        this.ordersPool = createObjectPool(cacheSettings.getInitialActiveOrdersCacheSize(), orderFactory, entryReqFactory);
    }

    /**
     * Called from the superclass constructor, so an override runs before any subclass field
     * initializers and cannot rely on them.
     */
    protected OrdersPool<O> createObjectPool(int initialSize, Factory<O> orderFactory, Factory<OrderEntryReq> entryReqFactory) {
        return new OrdersPoolImpl<>(initialSize, orderFactory, entryReqFactory);
    }

    public final void onNodeStatusEvent(NodeStatusEvent event) {
        nodeStatus = event.getNodeStatus();
    }

    public final boolean isBootstrap() {
        return nodeStatus == NodeStatus.BOOTSTRAP;
    }

    public final boolean isLeader() {
        return nodeStatus == NodeStatus.LEADER;
    }

    /**
     * True for BOOTSTRAP and for any other non-leader status, not just a follower status.
     */
    public final boolean isBootstrapOrFollower() {
        return nodeStatus != NodeStatus.LEADER;
    }

    @Override
    public void onOrderPendingNew(O order, OrderPendingNewEvent event) {
        // Only UNACKNOWLEDGED moves to ACKNOWLEDGED; an order already open, filled or final keeps
        // its state.
        if (order.getState() == OrderState.UNACKNOWLEDGED) {
            order.setState(OrderState.ACKNOWLEDGED);
        }

        // Only logs a warning on mismatch; it never throws or changes the order.
        assertOrderState(event, order);
    }

    @Override
    public void onOrderNew(O order, OrderNewEvent event) {
        // Only UNACKNOWLEDGED and ACKNOWLEDGED become OPEN; partially filled and final orders are
        // left as they are, since there is no default branch.
        switch (order.getState()) {
            case UNACKNOWLEDGED:
            case ACKNOWLEDGED:
                order.setState(OrderState.OPEN);
                break;
        }

        assertOrderState(event, order);

    }

    @Override
    public void onOrderReject(O order, OrderRejectEvent event) {

        // The partially filled case has no break, so after its warning it falls into the branch
        // below and the order also becomes REJECTED. An order already REJECTED matches no case and
        // is left unchanged.
        switch (order.getState()) {
            case OPEN_PARTIALLY_FILLED: {
                // TODO: interpret along with quantity
                logger.warn("Unexpected REJECT event received for partially filled order %s").with(order);
            }
            case UNACKNOWLEDGED:
            case ACKNOWLEDGED:
            case OPEN: {
                order.setState(OrderState.REJECTED);

                // Clearing both pending lists returns their entries to the pool; an order that is
                // rejected can have nothing left to cancel or replace.
                order.clearCancelPending(ordersPool);
                order.clearReplacePending(ordersPool);

                break;
            }
            case CANCELLED:
            // An already cancelled or filled order keeps its final state; the reject is only
            // logged.
            case COMPLETELY_FILLED: {
                logger.warn().append("Ignoring REJECT event received for order ").append(order).append(" in state ").append(order.getState()).commit();
                break;
            }
        }

        assertOrderState(event, order);
        assert order.isFinal();
        // Runs last, after the state and pending lists are settled, so the subclass sees the final
        // state.
        deactivateIfFinal(order);
    }

    @Override
    public void onOrderPendingCancel(O order, OrderPendingCancelEvent event) {
        assert order.isActive();

        // At most one pending cancel entry is created; a repeated PendingCancel event for an order
        // already pending cancel adds nothing. The entry is borrowed from the pool and filled from
        // the event.
        if (!order.isCancelPending())
            order.add(ordersPool.borrowCancelReq().copyFrom(event));

        assert order.isCancelPending();

        assertOrderState(event, order);
    }

    @Override
    public void onOrderCancel(O order, OrderCancelEvent event) {
        assert order.isActive();

        // This must run before clearCancelPending below. That call drops every pending cancel, so
        // a matching request could no longer be told apart from an unsolicited cancel. If no
        // pending request has this request ID, the cancel counts as unsolicited.
        boolean notifyUnsolicited = !order.removePendingCancelRequest(event.getRequestId(), ordersPool);
        order.setState(OrderState.CANCELLED);

        order.clearCancelPending(ordersPool);
        order.clearReplacePending(ordersPool);

        if (notifyUnsolicited) {
            // The hook is called only after the order is CANCELLED and its pending lists are
            // cleared.
            onUnsolicitedOrderCancel(order, event);
        }

        assertOrderState(event, order);
        assert order.isFinal();
        deactivateIfFinal(order);
    }

    /**
     * Default does nothing; subclasses override it to react to cancels that match no pending
     * cancel request.
     */
    protected void onUnsolicitedOrderCancel(O order, OrderEvent event) {}

    @Override
    public void onOrderCancelReject(O order, OrderCancelRejectEvent event) {
        // With an empty or null request ID nothing is removed or logged; only the consistency
        // check runs.
        if (!CharSequenceUtil.isEmptyOrNull(event.getRequestId())) {
            if (order.removePendingCancelRequest(event.getRequestId(), ordersPool)) {
                // A matched reject removes the pending entry and returns it to the pool; the order
                // state is not changed.
                logger.info("CANCEL request for order %s was REJECTED: %s").with(order).with(event.getReason());
            } else {
                logger.warn("Order %s received CANCEL_REJECT event for unknown cancel request: %s").with(order).with(event.getRequestId());
            }
        }

        assertOrderState(event, order);
    }

    @Override
    public void onOrderPendingReplace(O order, OrderPendingReplaceEvent event) {
        // A pending replace must carry both the new and the original order ID, and they must
        // differ. Violations throw shared static exception instances.
        if (CharSequenceUtil.isEmptyOrNull(event.getOrderId()) || CharSequenceUtil.isEmptyOrNull(event.getOriginalOrderId()))
            throw InvalidOrderException.MISSING_ORDER_ID;

        if (CharSequenceUtil.equals(event.getOrderId(), event.getOriginalOrderId()))
            throw InvalidOrderException.DUPLICATE_MODIFY_ORDER_ID;

        assert order.isActive();
        // Only checked when assertions are enabled; a replace is expected to have been requested
        // by this side.
        assert order.isReplacePending() : "unsolicited replace";

        assertOrderState(event, order);
    }

    @Override
    public void onOrderReplace(O order, OrderReplaceEvent event) {
        // Checked in order, so the first missing or duplicate ID decides which exception is
        // thrown.
        if (CharSequenceUtil.isEmptyOrNull(event.getOrderId()))
            throw InvalidOrderException.MISSING_ORDER_ID;
        if (CharSequenceUtil.isEmptyOrNull(event.getCorrelationOrderId()))
            throw InvalidOrderException.MISSING_CORRELATION_ORDER_ID;
        if (CharSequenceUtil.isEmptyOrNull(event.getOriginalOrderId()))
            throw InvalidOrderException.MISSING_ORIGINAL_ORDER_ID;
        if (CharSequenceUtil.equals(event.getOrderId(), event.getOriginalOrderId()))
            throw InvalidOrderException.DUPLICATE_MODIFY_ORDER_ID;

        assert order.isActive();

        // The accept is applied only when the order's latest entry is a replace request. Otherwise
        // the event is logged and checked, and the order is left unchanged.
        if (order.getLastOrder().getRequestType() != OrderEntryReq.ReqType.ReplaceRequest) {
            logger.warn().append("Unexpected MODIFY_ACCEPTED event received for order ").append(order).commit();

            assertOrderState(event, order);
            return;
        }

        CharSequence replacementOrderId = event.getOrderId();
        // Returns false when no pending replacement has this new order ID; in that case only a
        // warning is logged and the state is not touched.
        if (order.onReplaceRequestAccept(replacementOrderId, ordersPool)) {
            // Any final status, or a zero remaining quantity, marks the order as complete. For
            // example, remaining quantity 0 with status NEW still leads to COMPLETELY_FILLED.
            if (isFinal(event.getOrderStatus()) || Decimal64Utils.isZero(event.getRemainingQuantity())) {
                logger.warn("Order Replace acknowledgement event %s reports order %s as complete. Executed %s out of %s ")
                      .with(event.getOrderId())
                      .with(order.getCorrelationOrderId())
                      .withDecimal64(order.getTotalExecutedQuantity())
                      .withDecimal64(order.getWorkingQuantity());

                order.setState(OrderState.COMPLETELY_FILLED);
                order.clearCancelPending(ordersPool);
                order.clearReplacePending(ordersPool);

                assert order.isFinal();
            } else if (order.getState() == OrderState.UNACKNOWLEDGED || order.getState() == OrderState.ACKNOWLEDGED) {
                // otherwise it should have already been acknowledged
                order.setState(OrderState.OPEN);
            }

            // Called only on the accepted path, after the state has been decided.
            deactivateIfFinal(order);

        } else {
            logger.warn().append("Can't find modification request ").append(replacementOrderId).commit();
        }

        assertOrderState(event, order);
    }

    @Override
    public void onOrderReplaceReject(O order, OrderReplaceRejectEvent event) {
        if (CharSequenceUtil.isEmptyOrNull(event.getOrderId()) || CharSequenceUtil.isEmptyOrNull(event.getOriginalOrderId()))
            throw InvalidOrderException.MISSING_ORDER_ID;

        if (CharSequenceUtil.equals(event.getOrderId(), event.getOriginalOrderId()))
            throw InvalidOrderException.DUPLICATE_MODIFY_ORDER_ID;

        // Only a reject that answers a pending replace request is applied; otherwise it is logged
        // as aimed at the original order.
        if (order.getLastOrder().getRequestType() == OrderEntryReq.ReqType.ReplaceRequest) {
            CharSequence rejectedOrderId = event.getOrderId();
            // Removes the rejected pending replacement by its new order ID and returns it to the
            // pool.
            if (order.onReplaceRequestReject(rejectedOrderId, ordersPool)) {
                logger.trace("MODIFY REJECTED for order %s (%s)").with(rejectedOrderId).with(event.getReason());

            } else {
                logger.warn("Can't find pending replacement order %s").with(rejectedOrderId);
            }

            if (isFinal(event.getOrderStatus())) {
                // COMPLETELY_FILLED maps to COMPLETELY_FILLED; every other final status (EXPIRED,
                // CANCELED, REJECTED) maps to CANCELLED. A replace reject built by
                // prepareOrderReplaceReject has a null status, so it never reaches this branch.
                order.setState(event.getOrderStatus() == OrderStatus.COMPLETELY_FILLED ? OrderState.COMPLETELY_FILLED : OrderState.CANCELLED);

                order.clearCancelPending(ordersPool);
                order.clearReplacePending(ordersPool);

                assert order.isFinal();
            }

            deactivateIfFinal(order);

        } else {
            logger.warn("MODIFY_REJECTED event received for original order %s").with(order);
        }

        assertOrderState(event, order);
    }

    @Override
    public void onTradeReport(O order, OrderTradeReportEvent event) {
        // The fill is applied first, then the state check, then deactivation, so the subclass sees
        // updated totals and state.
        processNewFill(order, event);
        assertOrderState(event, order);
        deactivateIfFinal(order);
    }

    /**
     * Accepts two reporting styles. A trade with price and quantity adds to the running totals;
     * otherwise the cumulative quantity and average price replace the totals.
     */
    private void processNewFill(Order order, OrderTradeReportEvent event) {
        long totalQuantity;
        long totalValue;
        long totalCommission;

        // Example: totals of 100 and 1000 plus a trade of 50 at 10.5 give quantity 150 and value
        // 1000 + 525 = 1525. The commission is added to the running commission.
        if (event.hasTradePrice() && event.hasTradeQuantity()) {
            // fill with details
            totalQuantity = Decimal64Utils.add(order.getTotalExecutedQuantity(), event.getTradeQuantity());
            totalValue = Decimal64Utils.add(order.getTotalExecutedValue(), Decimal64Utils.multiply(event.getTradePrice(), event.getTradeQuantity()));
            totalCommission = Decimal64Utils.add(order.getTotalCommission(), event.getCommission());
        } else {
            // These asserts run only when assertions are enabled; without them, a missing field is
            // read as whatever the event returns.
            assert event.hasAveragePrice() : "avgPrice";
            assert event.hasCumulativeQuantity() : "cumQty";

            // interpret detailed state
            totalQuantity = event.getCumulativeQuantity();
            // Example: cumQty 150 at avgPrice 10 sets the value to 1500. The reported commission
            // replaces, rather than adds to, the stored commission.
            totalValue = Decimal64Utils.multiply(event.getAveragePrice(), event.getCumulativeQuantity());
            totalCommission = event.getCommission();
        }

        order.setTotalExecutedQuantity(totalQuantity);
        order.setTotalExecutedValue(totalValue);
        order.setTotalCommission(totalCommission);

        // Example: with working quantity 100 and max quantity 120, an executed 110 logs info,
        // while 130 logs an overfill error. State handling continues either way.
        if (Decimal64Utils.isGreater(order.getTotalExecutedQuantity(), order.getWorkingQuantity())) {
            long maxOrderQuantity = order.getMaxOrderQuantity();

            if (Decimal64Utils.isGreater(order.getTotalExecutedQuantity(), maxOrderQuantity)) {
                logger.error("OVERFILL for order %s: executed %s out of %s")
                        .with(order)
                        .withDecimal64(order.getTotalExecutedQuantity())
                        .withDecimal64(maxOrderQuantity);
            } else {
                logger.info("Order %s has total fill quantity %s which exceeds amount acknowledged by exchange %s")
                            .with(order)
                            .withDecimal64(order.getTotalExecutedQuantity())
                            .withDecimal64(order.getWorkingQuantity());
            }
        }

        // Fills on unacknowledged or acknowledged orders fall through to the open cases, since a
        // fill implies acknowledgement. Final states keep their state and only log.
        switch (order.getState()) {
            case UNACKNOWLEDGED:
            case ACKNOWLEDGED:
                // fill implies that order was acknowledged
            case OPEN_PARTIALLY_FILLED:
            case OPEN:
                order.setState(analyzeOrderState(order, event));
                break;
            case CANCELLED: {
                logger.warn().append("FILL after CANCEL reported for order ").append(order).commit();
                break;
            }
            case COMPLETELY_FILLED: {
                logger.error().append("Potential OVERFILL reported for order ").append(order).commit();
                break;
            }
            case REJECTED: {
                logger.error().append("FILL after REJECT reported for order ").append(order).commit();
                break;
            }
        }
    }

    /**
     * Prefers the event's remaining quantity, then its order status, and falls back to the order's
     * own max remaining quantity. Example: remaining 0, no status, max remaining 20 gives
     * CANCELLED; with max remaining 0 it gives COMPLETELY_FILLED.
     */
    private OrderState analyzeOrderState(Order order, OrderTradeReportEvent event) {
        if (event.hasRemainingQuantity()) {
            // A positive remaining quantity means partially filled, whatever status the event
            // carries.
            if (Decimal64Utils.isPositive(event.getRemainingQuantity())) {
                return OrderState.OPEN_PARTIALLY_FILLED;
            } else {
                // remainingQuantity is not positive
                if (event.hasOrderStatus()) {
                    if (event.getOrderStatus() == OrderStatus.CANCELED) {
                        return OrderState.CANCELLED;
                    } else {
                        // Any status other than CANCELED with no remaining quantity, such as NEW,
                        // is logged and still treated as COMPLETELY_FILLED.
                        if (event.getOrderStatus() != OrderStatus.COMPLETELY_FILLED)
                            logger.warn("Unexpected order status (%s) reported for trade event with no remaining quantity for order %s").with(event.getOrderStatus()).with(order);
                        return OrderState.COMPLETELY_FILLED;
                    }
                } else {
                    if (Decimal64Utils.isPositive(order.getMaxRemainingQuantity())) {
                        return OrderState.CANCELLED;
                    } else {
                        return OrderState.COMPLETELY_FILLED;
                    }
                }
            }
        } else {
            // remaining quantity is unknown
            if (event.hasOrderStatus()) {
                if (event.getOrderStatus() == OrderStatus.COMPLETELY_FILLED) {
                    return OrderState.COMPLETELY_FILLED;
                } else if (event.getOrderStatus() == OrderStatus.CANCELED) {
                    return OrderState.CANCELLED;
                } else {
                    // Without a remaining quantity, any status other than COMPLETELY_FILLED or
                    // CANCELED counts as partially filled; PARTIALLY_FILLED itself is not logged.
                    if (event.getOrderStatus() != OrderStatus.PARTIALLY_FILLED)
                        logger.warn("Unexpected order status (%s) reported for trade event of order %s").with(event.getOrderStatus()).with(order);
                    return OrderState.OPEN_PARTIALLY_FILLED;
                }
            } else {
                // Neither field is known, so the order's own max remaining quantity decides.
                return Decimal64Utils.isGreater(order.getMaxRemainingQuantity(), Decimal64Utils.ZERO)
                        ? OrderState.OPEN_PARTIALLY_FILLED : OrderState.COMPLETELY_FILLED;
            }
        }
    }

    @Override
    public void onTradeCancel(O order, OrderTradeCancelEvent event) {
        // Trade cancels and corrections are only logged; executed totals and state stay as they
        // were.
        logger.info().append("TRADE_CANCEL event \"").append(event.getEventId()).append("\" reported for order ").append(order).commit();
    }

    @Override
    public void onTradeCorrect(O order, OrderTradeCorrectEvent event) {
        logger.info().append("TRADE_CORRECT event \"").append(event.getEventId()).append("\" reported for order ").append(order).commit();
    }

    @Override
    public void onOrderRestate(O order, OrderRestateEvent event) {
        // Restatement only updates the order type, and only when the event carries one.
        if (event.hasOrderType())
            order.setOrderType(event.getOrderType());
    }

    /**
     * An unknown-order reply marks the order CANCELLED and skips the consistency check. Otherwise
     * the reported status drives the state, and both paths end in the same final-order cleanup.
     */
    protected void onOrderStatus(O order, OrderStatusEvent event) {
        assert order.isActive(): "active";

        if (event.isOrderUnknown()) {
            order.setState(OrderState.CANCELLED);
        } else {
            if (event.hasOrderStatus()) {
                // Pending statuses and any status not listed leave the state unchanged, since
                // there is no default branch.
                switch (event.getOrderStatus()) {
                    case NEW:
                        // NEW only opens an unacknowledged or acknowledged order, so it never
                        // moves a partially filled order back to OPEN.
                        if (order.getState() == OrderState.ACKNOWLEDGED || order.getState() == OrderState.UNACKNOWLEDGED) // unexpected otherwise
                            order.setState(OrderState.OPEN);
                        break;
                    case PARTIALLY_FILLED:
                        order.setState(OrderState.OPEN_PARTIALLY_FILLED);
                        break;
                    case EXPIRED:
                    case CANCELED:
                        order.setState(OrderState.CANCELLED);
                        break;
                    case REJECTED:
                        order.setState(OrderState.REJECTED);
                        break;
                    case COMPLETELY_FILLED:
                        order.setState(OrderState.COMPLETELY_FILLED);
                        break;
                }
            }

            // Totals are overwritten only when both cumulative quantity and average price are
            // present; commission is never touched here.
            if (event.hasCumulativeQuantity() && event.hasAveragePrice()) {
                order.setTotalExecutedQuantity(event.getCumulativeQuantity());
                order.setTotalExecutedValue(Decimal64Utils.multiply(event.getAveragePrice(), event.getCumulativeQuantity()));
            }

            assertOrderState(event, order);
        }

        // Pending cancels and replaces are dropped before deactivation whenever the order ends
        // final, including the unknown-order path.
        if (order.isFinal()) {
            order.clearCancelPending(ordersPool);
            order.clearReplacePending(ordersPool);

            deactivateIfFinal(order);
        }
    }

    /**
     * Subclasses decide what deactivating a final order means; each handler calls this after its
     * state change.
     */
    protected abstract void deactivateIfFinal(O order);

    /**
     * Only logs, including the event type, source, destination and correlation order ID, so
     * dropped events can be traced.
     */
    protected void ignoreInactiveOrderEvent(OrderEvent event) {
        logger.warn("Ignoring %s from %s for inactive or unknown order %s:%s (Event ID %s)")
        .with(event.getClass().getSimpleName()).withAlphanumeric(event.getSourceId())
        .withAlphanumeric(event.getDestinationId()).with(event.getCorrelationOrderId())
        .with(event.getEventId());
    }

    /**
     * Only logs; the exception is not rethrown or passed to exceptionListener.
     */
    protected void handleEventException(OrderEvent event, Exception e) {
        logger.error("Error processing event %s from %s for order %s:%s (Event ID %s): %s")
                .with(event.getClass().getSimpleName()).withAlphanumeric(event.getSourceId())
                .withAlphanumeric(event.getDestinationId()).with(event.getCorrelationOrderId())
                .with(event.getEventId()).with(e);
    }

    /**
     * Compares the status the event reports with the internal state and only logs warnings.
     * EXPIRED and CANCELED both expect CANCELLED, and NEW expects OPEN, so a NEW status on a
     * partially filled order is reported. The pending statuses check the pending flags instead of
     * the state.
     */
    protected void assertOrderState(OrderEvent event, Order order) {
        if (VERBOSE && event.getOrderStatus() != null) {
            switch (event.getOrderStatus()) {
                case EXPIRED:
                    assertOrderState(order, OrderState.CANCELLED);
                    break;
                case CANCELED:
                    assertOrderState(order, OrderState.CANCELLED);
                    break;
                case NEW:
                    assertOrderState(order, OrderState.OPEN);
                    break;
                case REJECTED:
                    assertOrderState(order, OrderState.REJECTED);
                    break;
                case PARTIALLY_FILLED:
                    assertOrderState(order, OrderState.OPEN_PARTIALLY_FILLED);
                    break;
                case COMPLETELY_FILLED:
                    assertOrderState(order, OrderState.COMPLETELY_FILLED);
                    break;
                case PENDING_NEW:
                    assertOrderState(order, OrderState.UNACKNOWLEDGED, OrderState.ACKNOWLEDGED);
                    break;
                case PENDING_CANCEL:
                    if (!order.isCancelPending())
                        logger.warn().append("According to the last status update event order ").append(order).append(" should be pending cancellation (but it is not)").commit();
                    break;
                case PENDING_REPLACE:
                    if (!order.isReplacePending())
                        logger.warn().append("According to the last status update event order ").append(order).append(" should be pending replace (but it is not)").commit();
                    break;
            }
        }
    }

    /**
     * Null is not final. For example, CANCELED returns true, while PARTIALLY_FILLED and the
     * pending statuses return false.
     */
    protected static boolean isFinal(OrderStatus status) {
        if (status != null) {
            switch (status) {
                case EXPIRED:
                case CANCELED:
                case REJECTED:
                case COMPLETELY_FILLED:
                    return true;
            }
        }

        return false;
    }

    protected void assertOrderState(Order order, OrderState state) {
        // Logs only when the internal state differs from the expected one.
        if (state != order.getState()) {
            logger.warn().append("Event state reported for order ").append(order).append(" doesn't match internal state. Reported state: {").
                    append(state).append("} actual state: {").append(order.getState()).append("}.").commit();
        }
    }

    protected void assertOrderState(Order order, OrderState state1, OrderState state2) {
        // Warns only if the internal state matches neither of the two accepted states.
        if (state1 != order.getState() && state2 != order.getState()) {
            logger.warn().append("Event state reported for order ").append(order).append(" doesn't match internal state. Expected state: {").
                    append(state1).append(" or ").append(state2).append("} actual state: {").append(order.getState()).append("}.").commit();
        }
    }

    @Timestamp
    protected long currentTime() {
        // Used as the timestamp of every reject event built by the prepare methods.
        return clock.time();
    }

    public void setExceptionListener(Consumer<Throwable> exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    /**
     * Only the leader emits the reject to the OMS and feeds it back through onOrderReject; a
     * bootstrapping or follower node only traces. Order is null when the failure came before an
     * order existed, and then only the OMS is told. The listener gets the exception whatever the
     * node status.
     */
    protected void handleNewOrderException(OrderNewRequest request, O order, Throwable e, OrderRejectEvent rejectEvent) {
        if (logger.isTraceEnabled()) {
            logger.trace("Error processing order %s:%s: %s")
                    .withAlphanumeric(request.getSourceId())
                    .with(request.getOrderId())
                    .with(e)
            ;
        }
        if (isLeader()) {
            // The OMS is notified before the local order is updated.
            oms.onOrderRejectEvent(rejectEvent);

            if (order != null) {
                onOrderReject(order, rejectEvent);
            }
        }

        if (exceptionListener != null) {
            exceptionListener.accept(e);
        }
    }

    /**
     * Follows the same leader-only pattern. Feeding the reject back through onOrderCancelReject
     * removes the pending cancel entry whose request ID the reject carries.
     */
    protected void handleCancelException(OrderCancelRequest request, O order, Throwable e, MutableOrderCancelRejectEvent cancelRejectEvent) {
        if (logger.isTraceEnabled()) {
            logger.trace("Error processing cancel for %s:%s: %s")
                    .withAlphanumeric(request.getSourceId())
                    .with(request.getOrderId())
                    .with(e)
            ;
        }
        if (isLeader()) {
            oms.onOrderCancelRejectEvent(cancelRejectEvent);

            if (order != null) {
                onOrderCancelReject(order, cancelRejectEvent);
            }
        }

        if (exceptionListener != null) {
            exceptionListener.accept(e);
        }
    }

    /**
     * Follows the same leader-only pattern. A failed replace is applied to the original order
     * through onOrderReplaceReject, which can throw if the reject lacks an ID or reuses the
     * original ID.
     */
    protected void handleReplaceOrderException(OrderReplaceRequest request, O original, Throwable e, MutableOrderReplaceRejectEvent replaceRejectEvent) {
        if (logger.isTraceEnabled()) {
            logger.trace("Error processing order replace request %s:%s -> %s: %s")
                  .withAlphanumeric(request.getSourceId())
                  .with(request.getOriginalOrderId())
                  .with(request.getOrderId())
                  .with(e)
            ;
        }
        if (isLeader()) {
            oms.onOrderReplaceRejectEvent(replaceRejectEvent);

            if (original != null) {
                onOrderReplaceReject(original, replaceRejectEvent);
            }
        }

        if (exceptionListener != null) {
            exceptionListener.accept(e);
        }
    }

    /**
     * Source and destination are swapped so the reject goes back to the sender. Cumulative
     * quantity, average price and remaining quantity are zero because nothing executed. Each call
     * overwrites the shared instance and consumes a new event ID.
     */
    protected MutableOrderRejectEvent prepareOrderSubmitReject(OrderNewRequest request, CharSequence reason) {
        orderRejectEvent.reuse();
        orderRejectEvent.setSourceId(request.getDestinationId());
        orderRejectEvent.setDestinationId(request.getSourceId());
        orderRejectEvent.setInstrumentType(request.getInstrumentType());
        orderRejectEvent.setSide(request.getSide());
        orderRejectEvent.setSymbol(request.getSymbol());
        orderRejectEvent.setReason(reason);
        orderRejectEvent.setTraderId(request.getTraderId());
        orderRejectEvent.setAccount(request.getAccount());
        orderRejectEvent.setExchangeId(request.getExchangeId());
        orderRejectEvent.setOrderId(request.getOrderId());
        orderRejectEvent.setQuantity(request.getQuantity());
        orderRejectEvent.setMinQuantity(request.getMinQuantity());
        orderRejectEvent.setDisplayQuantity(request.getDisplayQuantity());
        orderRejectEvent.setCumulativeQuantity(Decimal64Utils.ZERO);
        orderRejectEvent.setAveragePrice(Decimal64Utils.ZERO);
        orderRejectEvent.setRemainingQuantity(Decimal64Utils.ZERO);
        orderRejectEvent.setEventId(requestSequence.next());
        orderRejectEvent.setTimestamp(currentTime());
        orderRejectEvent.setOrderStatus(OrderStatus.REJECTED);
        orderRejectEvent.setOrderType(request.getOrderType());
        orderRejectEvent.setTimeInForce(request.getTimeInForce());

        return orderRejectEvent;
    }

    /**
     * Carries the request ID so onOrderCancelReject can find and remove the pending cancel. A null
     * order status makes assertOrderState skip its check.
     */
    protected MutableOrderCancelRejectEvent prepareCancelReject(OrderCancelRequest request, CharSequence reason) {
        orderCancelRejectEvent.reuse();

        orderCancelRejectEvent.setReason(reason);
        orderCancelRejectEvent.setSourceId(request.getDestinationId());
        orderCancelRejectEvent.setDestinationId(request.getSourceId());
        orderCancelRejectEvent.setOrderId(request.getOrderId());
        orderCancelRejectEvent.setTimestamp(currentTime());
        orderCancelRejectEvent.setRequestId(request.getRequestId());
        orderCancelRejectEvent.setEventId(requestSequence.next());
        // A null status also makes isFinal return false, so this reject never finalizes an order.
        orderCancelRejectEvent.setOrderStatus(null);

        return orderCancelRejectEvent;
    }

    /**
     * The original order ID is set so onOrderReplaceReject's ID checks pass. The status is null,
     * so that handler never moves the order to a final state.
     */
    protected MutableOrderReplaceRejectEvent prepareOrderReplaceReject(OrderReplaceRequest request, CharSequence reason) {
        orderReplaceRejectEvent.reuse();

        orderReplaceRejectEvent.setReason(reason);
        orderReplaceRejectEvent.setSourceId(request.getDestinationId());
        orderReplaceRejectEvent.setDestinationId(request.getSourceId());
        orderReplaceRejectEvent.setOrderId(request.getOrderId());
        orderReplaceRejectEvent.setTimestamp(currentTime());
        orderReplaceRejectEvent.setOriginalOrderId(request.getOriginalOrderId());
        orderReplaceRejectEvent.setEventId(requestSequence.next());
        orderReplaceRejectEvent.setOrderStatus(null);

        return orderReplaceRejectEvent;
    }

    /**
     * ReusableException exposes its message as a char sequence; for other exceptions a null
     * message falls back to the simple class name. For example, an IllegalStateException with no
     * message yields "IllegalStateException".
     */
    protected static CharSequence formatRejectionReason(Throwable e) {
        if (e instanceof ReusableException) {
            return ((ReusableException)e).getMessageCharSequence();
        } else {
            CharSequence message = e.getMessage();
            if (message == null) {
                message = e.getClass().getSimpleName();
            }
            return message;
        }
    }

    public void clearAndRelease() {
        // Delegates to the pool's clear; the processor's own fields are not reset.
        ordersPool.clear();
    }
}
