/*
 * Drives a parent algorithmic order's lifecycle from the events of its child orders, using simple
 * per-instrument prices. Each handler acts only while this instance is leader and ignores child
 * orders that have no parent. The parent's current state picks the reaction: acknowledgements and
 * trades are forwarded upward, and child cancels or rejects either finish the parent or start
 * cancelling its remaining children. Unexpected events in other states are only logged.
 */
package lansaren.ember.service.algorithm;

import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.service.algorithm.md.InstrumentDataFactory;
import lansaren.ember.service.algorithm.md.SimpleInstrumentPrices;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;

public abstract class SimplifiedAbstractAlgorithm<Parent extends AlgoOrder>
    extends         AbstractAlgorithmEx<Parent, SimpleInstrumentPrices>
{
    public SimplifiedAbstractAlgorithm (AlgorithmContext context, OrdersCacheSettings cacheSettings) {
        super (context, cacheSettings);
    }

    @Override
    protected InstrumentDataFactory <SimpleInstrumentPrices> createInstrumentDataFactory() {
        return SimpleInstrumentPrices::new;
    }

    @Override
    protected void handleCancel(Parent order, OrderCancelRequest request) {
        // A cancel request is honoured only if it is the parent's first active cancel request. A
        // repeat, such as a second request arriving while the first is still working, gets a
        // cancel reject instead of a second cancellation.
        if (isLeader ()) {
            if (!order.isFirstActiveCancelRequest(request.getRequestId())) {
                sendCancelRejectEvent(order, "Already pending cancel", request.getRequestId());
            }
            else cancelAlgoOrder (order, request.getReason(), request.getRequestId());
        }
    }

    @Override
    protected void handleOrderPendingNewEvent(ChildOrder<Parent> order, OrderPendingNewEvent event)
    {
        // Followers do nothing; only the leader emits parent events.
        if (isLeader ()) {
            if (order.getParent() == null)
                return;

            Parent parent = order.getParent();
            switch (parent.getState()) {
                // The parent reports pending-new only once, on the first child pending-new while
                // the parent is still unacknowledged. Later child pending-news in ACKNOWLEDGED
                // state are dropped.
                case UNACKNOWLEDGED:
                    sendPendingNewEvent(parent);
                    break;
                case ACKNOWLEDGED:
                    break;
                default:
                    // Non-final states other than the two above are passed over without a warning.
                    if (parent.isFinal())
                        LOGGER.warn ("Order %s: Not expecting %s event in %s state").
                            with(parent).with(event.getClass().getSimpleName()).with(parent.getState());
                    break;
            }
        }
    }

    @Override
    protected void handleOrderNewEvent(ChildOrder<Parent> order, OrderNewEvent event)
    {
        if (isLeader ()) {
            if (order.getParent() == null)
                return;

            Parent parent = order.getParent();
            switch (parent.getState())
            {
                // The first child acknowledgement opens the parent, whether or not a pending-new
                // was already sent. Once the parent is open, further child acknowledgements are
                // ignored.
                case UNACKNOWLEDGED:
                case ACKNOWLEDGED:
                    sendNewEvent(parent);
                    break;

                case OPEN:
                case OPEN_PARTIALLY_FILLED:
                    break;

                default:
                    if (parent.isFinal())
                        LOGGER.warn ("Order %s: Not expecting %s event in %s state").
                            with(parent).with(event.getClass().getSimpleName()).with(parent.getState());
                    break;
            }
        }
    }

    @Override
    protected void handleOrderCancelEvent(ChildOrder<Parent> order, OrderCancelEvent event)
    {
        if (isLeader ()) {
            if (order.getParent() == null)
                return;

            Parent parent = order.getParent();
            switch (parent.getState())
            {
                case UNACKNOWLEDGED:
                case ACKNOWLEDGED:
                case OPEN:
                case OPEN_PARTIALLY_FILLED:
                    
                    // With no children still working, the parent is canceled directly with a null
                    // request id. Otherwise a cancel of the whole algo order is started, unless
                    // one is already pending, so that remaining children are pulled before the
                    // parent is closed.
                    if (!parent.hasActiveChildren())
                        sendCancelEvent (parent, event.getReason(), null);
                    else {
                        if (!parent.isCancelPending())
                            cancelAlgoOrder (parent, event.getReason ());
                    }
                    break;

                default:
                    LOGGER.warn ("Order %s: Not expecting %s event in %s state").
                        with(parent).with(event.getClass().getSimpleName()).with(parent.getState());
                    break;
            }
        }
    }

    @Override
    protected void handleOrderRejectEvent (ChildOrder<Parent> order, OrderRejectEvent event)
    {
        if (isLeader ()) {
            if (order.getParent() == null)
                return;

            // A reject is expected to have made the child final.
            assert (order.isFinal());

            Parent parent = order.getParent();
            switch (parent.getState()) {
                case UNACKNOWLEDGED:
                case ACKNOWLEDGED:
                case OPEN:
                    // If a cancel is already in progress, the parent is closed as canceled once
                    // its last child has gone, and waits otherwise. Without a pending cancel,
                    // other live children trigger a cancel of the whole order. A lone rejected
                    // child rejects the parent outright.
                    if (parent.isCancelPending()) {
                        if (!parent.hasActiveChildren()) {
                            sendCancelEvent(parent, event.getReason(), null);
                        }
                    }
                    else if (parent.hasActiveChildren()) {
                        cancelAlgoOrder(parent, event.getReason());
                    }
                    else {
                        sendRejectEvent (parent, "Received reject for child order");
                    }
                    break;
                case OPEN_PARTIALLY_FILLED:
                    // A partially filled parent is never rejected here. It is canceled when no
                    // children remain, or a cancel is started if none is pending yet.
                    if (!parent.hasActiveChildren()) {
                        sendCancelEvent(parent, event.getReason(), null);
                    }
                    else {
                        if (!parent.isCancelPending()) {
                            cancelAlgoOrder(parent, event.getReason());
                        }
                    }
                    break;
                default:
                    LOGGER.warn("Order %s: Not expecting %s event in %s state").
                        with(parent).with(event.getClass().getSimpleName()).with(parent.getState());
                    break;
            }
        }
    }

    @Override
    protected void handleTradeEvent (ChildOrder<Parent> order, OrderTradeReportEvent event)
    {
        if (isLeader ()) {
            if (order.getParent() == null)
                return;
            Parent parent = order.getParent();
            switch (parent.getState()) {
                case UNACKNOWLEDGED:
                case ACKNOWLEDGED:
                case OPEN:
                case OPEN_PARTIALLY_FILLED:
                    // Each child fill is converted into a parent trade report in every non-final
                    // state.
                    sendTradeEvent(parent, makeParentTradeReportEvent(parent, event));
                    break;
                default:
                    LOGGER.warn ("Order %s: Not expecting %s event in %s state").
                        with(parent).with(event.getClass().getSimpleName()).with(parent.getState());
                    break;
            }
        }
    }
}
