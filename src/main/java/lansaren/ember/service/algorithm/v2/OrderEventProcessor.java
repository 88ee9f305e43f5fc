/*
 * Applies one order event to the order it belongs to. Each method takes the order and the event of
 * its kind. OutboundOrderProcessorImpl.process passes events to methods with these names only
 * after finding an active order. The send... helpers call them with a reused event before
 * forwarding it, so an implementation must not keep the event.
 */
package lansaren.ember.service.algorithm.v2;

import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.service.algorithm.v2.order.Order;

/** Applies one order event to an order it was found for (the order state machine). */
public interface OrderEventProcessor<O extends Order> {
    void onOrderPendingNew(O order, OrderPendingNewEvent event);

    void onOrderNew(O order, OrderNewEvent event);

    void onOrderReject(O order, OrderRejectEvent event);

    void onOrderPendingCancel(O order, OrderPendingCancelEvent event);

    void onOrderCancel(O order, OrderCancelEvent event);

    void onOrderCancelReject(O order, OrderCancelRejectEvent event);

    void onOrderPendingReplace(O order, OrderPendingReplaceEvent event);

    void onOrderReplace(O order, OrderReplaceEvent event);

    void onOrderReplaceReject(O order, OrderReplaceRejectEvent event);

    /**
     * When called from sendTradeReport, the event's cumulative quantity and average already
     * include the fill, while the order's totals are still as they were before the call.
     */
    void onTradeReport(O order, OrderTradeReportEvent event);

    void onTradeCancel(O order, OrderTradeCancelEvent event);

    void onTradeCorrect(O order, OrderTradeCorrectEvent event);

    void onOrderRestate(O order, OrderRestateEvent event);
}
