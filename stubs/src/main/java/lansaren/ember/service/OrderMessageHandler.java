// Small replacement for outside code: receives order requests and order events.
package lansaren.ember.service;

import lansaren.ember.message.trade.*;

public interface OrderMessageHandler {
    void onNewOrderRequest(OrderNewRequest request);
    void onReplaceOrderRequest(OrderReplaceRequest request);
    void onCancelOrderRequest(OrderCancelRequest request);
    void onOrderStatusRequest(OrderStatusRequest request);
    void onOrderPendingNewEvent(OrderPendingNewEvent event);
    void onOrderNewEvent(OrderNewEvent event);
    void onOrderRejectEvent(OrderRejectEvent event);
    void onOrderPendingCancelEvent(OrderPendingCancelEvent event);
    void onOrderCancelEvent(OrderCancelEvent event);
    void onOrderCancelRejectEvent(OrderCancelRejectEvent event);
    void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event);
    void onOrderReplaceEvent(OrderReplaceEvent event);
    void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event);
    void onOrderTradeReportEvent(OrderTradeReportEvent event);
    void onOrderTradeCancelEvent(OrderTradeCancelEvent event);
    void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event);
    void onOrderStatusEvent(OrderStatusEvent event);
    void onOrderRestateEvent(OrderRestateEvent event);
}
