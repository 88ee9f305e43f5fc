/*
 * Base for algorithms that send their own orders downstream through one
 * OutboundOrderProcessorImpl, built during construction. By default the processor is made from the
 * order factory, the order entry request factory and this class's TradingMessages, and it gets
 * handleException as its exception listener. Incoming client requests and downstream order events
 * are forwarded unchanged to the processor, while submit, replace and cancel let subclasses act on
 * their own orders through it. isLeader reflects the node status events the processor has
 * received.
 */
package lansaren.ember.service.algorithm.v2;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.util.Factory;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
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
import lansaren.ember.service.algorithm.AbstractAlgorithmBase;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.md.InstrumentData;
import lansaren.ember.service.algorithm.v2.order.OrderEntryReq;
import lansaren.ember.service.algorithm.v2.order.OutboundOrder;
import lansaren.ember.service.engine.TradingMessages;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;

import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractTradingAlgorithm<Instrument extends InstrumentData, O extends OutboundOrder>
    extends AbstractAlgorithmBase<Instrument>
{
    protected final OutboundOrderProcessorImpl<O>   orderProcessor;
    /**
     * Set by a field initializer, which runs after super(context) and before the constructor body,
     * so it is non-null when attached to the processor.
     */
    private final Consumer<Throwable>               exceptionListener = this::handleException;
    /**
     * Initialized before the constructor body, so the default processor builder can pass it in.
     */
    protected final TradingMessages                 tradingMessages = new TradingMessages(1);

    public AbstractTradingAlgorithm(AlgorithmContext context) {
        // Uses the default orders cache settings when none are given.
        this (context, OrdersCacheSettings.makeDefault ());
    }

    public AbstractTradingAlgorithm (AlgorithmContext context, OrdersCacheSettings cacheSettings) {
        super(context);
        // Runs inside the base constructor; the factory methods it calls execute before subclass
        // fields are initialized.
        orderProcessor = createOutboundOrderProcessor (context, cacheSettings);
        orderProcessor.setExceptionListener (exceptionListener);
    }

    /**
     * Called once, while the default processor is built, so an implementation must not depend on
     * subclass fields.
     */
    protected abstract Factory<O> createOrderFactory ();

    /**
     * Default builds a plain OrderEntryReq; override to supply a subtype for the processor.
     */
    protected Factory<OrderEntryReq> createOrderEntryReqFactory () { return OrderEntryReq::new; }

    /**
     * Override to supply a differently configured processor; the default wires in both factories
     * and the shared TradingMessages.
     */
    protected OutboundOrderProcessorImpl<O> createOutboundOrderProcessor (
        AlgorithmContext context,
        OrdersCacheSettings cacheSettings)
    {
        return new OutboundOrderProcessorImpl<>(context, cacheSettings, createOrderFactory(), createOrderEntryReqFactory(), tradingMessages);
    }

    @Override
    public void open() {
        super.open();
    }

    public void    onNodeStatusEvent (NodeStatusEvent event) {
        orderProcessor.onNodeStatusEvent (event);
    }

    protected final boolean isLeader () { return orderProcessor.isLeader (); }

    @Override
    public void    close() {

        super.close();
    }

    @Override
    public void onNewOrderRequest (OrderNewRequest request) {
        orderProcessor.onNewOrderRequest (request);
    }


    @Override
    public void onReplaceOrderRequest (OrderReplaceRequest request) {
        orderProcessor.onReplaceOrderRequest (request);
    }

    @Override
    public void onCancelOrderRequest (OrderCancelRequest request) {
        orderProcessor.onCancelOrderRequest (request);
    }


    /**
     * Status requests are accepted and dropped, with no reply.
     */
    public void onOrderStatusRequest (OrderStatusRequest request) {
    }



    /**
     * Returns the order object the processor creates for this request, which callers keep for
     * later replace or cancel calls.
     */
    protected O submit (@Nonnull OrderNewRequest request) {
        return orderProcessor.submit (request);
    }


    /**
     * The replace is performed by the processor against the given order.
     */
    protected void replace (@Nonnull O order, OrderReplaceRequest request) {
        orderProcessor.replaceOrder (order, request);
    }

    /**
     * The processor builds the cancel request from the order and an optional reason, and the
     * result is passed to the overload below.
     */
    protected void cancel (@Nonnull O order, @Nullable CharSequence reason) {
        cancel (
            order,
            orderProcessor.makeCancelRequest (order, reason)
        );
    }

    /**
     * Cancels using a request the caller built; the processor applies it to the order.
     */
    protected void cancel (@Nonnull O order, @Nonnull OrderCancelRequest request) {
        orderProcessor.cancelOrder (order, request);
    }

    /**
     * Each downstream order event below is forwarded to the processor with no local handling.
     */
    @Override
    public void onOrderPendingNewEvent (OrderPendingNewEvent e) {
        orderProcessor.onOrderPendingNewEvent (e);
    }

    @Override
    public void onOrderNewEvent (OrderNewEvent e) {
        orderProcessor.onOrderNewEvent (e);
    }

    @Override
    public void onOrderRejectEvent (OrderRejectEvent e) {
        orderProcessor.onOrderRejectEvent (e);
    }

    @Override
    public void onOrderPendingCancelEvent (OrderPendingCancelEvent e) {
        orderProcessor.onOrderPendingCancelEvent (e);
    }

    @Override
    public void onOrderCancelEvent (OrderCancelEvent e) {
        orderProcessor.onOrderCancelEvent (e);
    }

    @Override
    public void onOrderCancelRejectEvent (OrderCancelRejectEvent e) {
        orderProcessor.onOrderCancelRejectEvent (e);
    }

    @Override
    public void onOrderPendingReplaceEvent (OrderPendingReplaceEvent e) {
        orderProcessor.onOrderPendingReplaceEvent (e);
    }

    @Override
    public void onOrderReplaceEvent (OrderReplaceEvent e) {
        orderProcessor.onOrderReplaceEvent (e);
    }

    @Override
    public void onOrderReplaceRejectEvent (OrderReplaceRejectEvent e) {
        orderProcessor.onOrderReplaceRejectEvent (e);
    }

    @Override
    public void onOrderTradeReportEvent (OrderTradeReportEvent e) {
        orderProcessor.onOrderTradeReportEvent (e);
    }

    public void onOrderTradeCancelEvent (OrderTradeCancelEvent e) {
        orderProcessor.onOrderTradeCancelEvent (e);
    }

    public void onOrderTradeCorrectEvent (OrderTradeCorrectEvent e) {
        orderProcessor.onOrderTradeCorrectEvent (e);
    }

    @Override
    public void onOrderStatusEvent (OrderStatusEvent e) {
        orderProcessor.onOrderStatusEvent (e);
    }

    @Override
    public void onOrderRestateEvent (OrderRestateEvent e) {
        orderProcessor.onOrderRestateEvent (e);
    }

    /**
     * Reached via the processor's exception listener; logs the algorithm id and the throwable and
     * does not rethrow.
     */
    protected void handleException (Throwable e) {
        LOGGER.error("Unhandled exception in algorithm %s: %s").withAlphanumeric(getId ()).with(e);
    }

    /**
     * Same instance the default processor builder hands to the processor.
     */
    public TradingMessages getTradingMessages() {
        return tradingMessages;
    }
}
