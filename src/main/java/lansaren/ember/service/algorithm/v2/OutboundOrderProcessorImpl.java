package lansaren.ember.service.algorithm.v2;

import lansaren.anvil.util.Factory;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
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
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.v2.order.OrderEntryReq;
import lansaren.ember.service.algorithm.v2.order.OutboundOrder;
import lansaren.ember.service.engine.TradingMessages;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;

import java.util.function.BiConsumer;

import javax.annotation.Nullable;

/**
 * Tracks the orders the algorithm sends downstream: records each request on its order, sends it
 * to the OMS when leader, and applies execution events to the orders they belong to.
 */
public class OutboundOrderProcessorImpl<O extends OutboundOrder> extends AbstractOrderProcessor<O> {
    protected final SingleSourceOrdersCache<O> orders;
    private final MutableOrderCancelRequest cancelRequest = new MutableOrderCancelRequest();

    public OutboundOrderProcessorImpl(AlgorithmContext context, OrdersCacheSettings cacheSettings, Factory<O> orderFactory,
                                      Factory<OrderEntryReq> entryReqFactory, TradingMessages tradingMessages) {
        super(context, cacheSettings, orderFactory, entryReqFactory);
        this.orders = new SingleSourceOrdersCache<>(cacheSettings.getInitialActiveOrdersCacheSize(), cacheSettings.getMaxInactiveOrdersCacheSize(), ordersPool);
    }

    /** The order with this correlation id (active or still in the inactive cache), or null. */
    @Nullable
    public O getOrder(CharSequence correlationOrderId) {
        return orders.get(correlationOrderId);
    }

    /** Registers a new order for the request and sends the request; the result is the handle for replace/cancel. */
    public O submit(OrderNewRequest request) {
        O order = ordersPool.borrowOrder();
        order.init(request, ordersPool.borrowOrderEntryReq());
        orders.put(order);
        if (isLeader())
            oms.onNewOrderRequest(request);
        return order;
    }

    /** Records the replace as pending on the order and sends it. */
    public void replaceOrder(O order, OrderReplaceRequest request) {
        order.addReplace(request, ordersPool.borrowOrderEntryReq());
        if (isLeader())
            oms.onReplaceOrderRequest(request);
    }

    /** Builds a cancel request for the order's current order id (one reused instance). */
    public OrderCancelRequest makeCancelRequest(O order, @Nullable CharSequence reason) {
        cancelRequest.reuse();
        cancelRequest.setRequestId(requestSequence.next());
        cancelRequest.setSourceId(algorithmId);
        cancelRequest.setDestinationId(order.getDestinationId());
        cancelRequest.setOrderId(order.getOrderId());
        cancelRequest.setReason(reason);
        cancelRequest.setTimestamp(currentTime());
        return cancelRequest;
    }

    /** Records the cancel as pending on the order and sends it. */
    public void cancelOrder(O order, OrderCancelRequest request) {
        order.add(ordersPool.borrowCancelReq().copyFrom(request));
        if (isLeader())
            oms.onCancelOrderRequest(request);
    }

    @Override
    protected void deactivateIfFinal(O order) {
        if (order.isFinal())
            orders.deactivate(order);
    }

    /** Finds the active order of the event and applies the handler; unknown/inactive orders and failures are reported. */
    protected <E extends OrderEvent> void process(E event, BiConsumer<O, E> handler) {
        O order = orders.get(event.getCorrelationOrderId());
        if (order == null || !order.isActive()) {
            ignoreInactiveOrderEvent(event);
            return;
        }
        try {
            handler.accept(order, event);
        } catch (Exception e) {
            handleEventException(event, e);
        }
    }

    @Override public void onOrderPendingNewEvent(OrderPendingNewEvent e) { process(e, this::onOrderPendingNew); }

    @Override public void onOrderNewEvent(OrderNewEvent e) { process(e, this::onOrderNew); }

    @Override public void onOrderRejectEvent(OrderRejectEvent e) { process(e, this::onOrderReject); }

    @Override public void onOrderPendingCancelEvent(OrderPendingCancelEvent e) { process(e, this::onOrderPendingCancel); }

    @Override public void onOrderCancelEvent(OrderCancelEvent e) { process(e, this::onOrderCancel); }

    @Override public void onOrderCancelRejectEvent(OrderCancelRejectEvent e) { process(e, this::onOrderCancelReject); }

    @Override public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent e) { process(e, this::onOrderPendingReplace); }

    @Override public void onOrderReplaceEvent(OrderReplaceEvent e) { process(e, this::onOrderReplace); }

    @Override public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent e) { process(e, this::onOrderReplaceReject); }

    @Override public void onOrderTradeReportEvent(OrderTradeReportEvent e) { process(e, this::onTradeReport); }

    @Override public void onOrderTradeCancelEvent(OrderTradeCancelEvent e) { process(e, this::onTradeCancel); }

    @Override public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent e) { process(e, this::onTradeCorrect); }

    @Override public void onOrderStatusEvent(OrderStatusEvent e) { process(e, this::onOrderStatus); }

    @Override public void onOrderRestateEvent(OrderRestateEvent e) { process(e, this::onOrderRestate); }

    // This processor takes no client orders: client requests are rejected back to the sender.

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        OrderRejectEvent reject = prepareOrderSubmitReject(request, "Orders are not accepted");
        if (isLeader())
            oms.onOrderRejectEvent(reject);
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        OrderReplaceRejectEvent reject = prepareOrderReplaceReject(request, "Orders are not accepted");
        if (isLeader())
            oms.onOrderReplaceRejectEvent(reject);
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        OrderCancelRejectEvent reject = prepareCancelReject(request, "Orders are not accepted");
        if (isLeader())
            oms.onOrderCancelRejectEvent(reject);
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        // not answered: this processor keeps no client orders
    }
}
