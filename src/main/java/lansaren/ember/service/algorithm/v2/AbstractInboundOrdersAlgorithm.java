/*
 * Base for algorithms that accept orders from upstream clients and hand their whole lifecycle to
 * one InboundOrderProcessorImpl, which the subclass builds in createInboundOrderProcessor while
 * this constructor runs. Every new, replace and cancel request and every downstream order event is
 * forwarded unchanged to that processor, so this class keeps no order state of its own. The
 * processor reports failures back through handleException, and isLeader answers from whatever node
 * status events the processor has received.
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
import lansaren.ember.service.algorithm.v2.order.InboundOrder;
import lansaren.ember.service.algorithm.v2.order.OrderEntryReq;
import lansaren.ember.service.engine.TradingMessages;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;

import java.util.function.Consumer;

public abstract class AbstractInboundOrdersAlgorithm<Instrument extends InstrumentData, I extends InboundOrder>
    extends AbstractAlgorithmBase<Instrument>
{
    protected final InboundOrderProcessorImpl<I>    orderProcessor;
    /**
     * Field initializers run right after super(context) returns and before the constructor body,
     * so this listener is already set when the constructor passes it to the processor.
     */
    private final Consumer<Throwable>               exceptionListener = this::handleException;
    /**
     * Initialized before the constructor body too, so a createInboundOrderProcessor implementation
     * can already pass this instance to the processor it builds.
     */
    protected final TradingMessages                 tradingMessages = new TradingMessages(1);

    public AbstractInboundOrdersAlgorithm (AlgorithmContext context) {
        // Falls back to the default orders cache settings when the caller gives none.
        this (context, OrdersCacheSettings.makeDefault ());
    }

    public AbstractInboundOrdersAlgorithm (AlgorithmContext context, OrdersCacheSettings cacheSettings) {
        super(context);
        // The processor must exist before the listener is attached on the next line, and before
        // any request or event hook runs, since each hook dereferences it.
        orderProcessor = createInboundOrderProcessor (context, cacheSettings);
        orderProcessor.setExceptionListener (exceptionListener);
    }

    /**
     * Supplies new instances of the order type I; the shown base code does not call it, so a
     * createInboundOrderProcessor implementation can hand it to the processor.
     */
    protected abstract Factory<I> createOrderFactory ();

    /**
     * Default builds a plain OrderEntryReq through its no-argument constructor; override to supply
     * a subtype.
     */
    protected Factory<OrderEntryReq> createOrderEntryReqFactory () { return OrderEntryReq::new; }

    /**
     * Called from the base constructor before any subclass field initializer has run, so an
     * implementation can rely only on its arguments and on fields of this base class.
     */
    protected abstract InboundOrderProcessorImpl<I> createInboundOrderProcessor (
        AlgorithmContext context,
        OrdersCacheSettings cacheSettings);

    @Override
    public void open() {
        super.open();
    }

    /**
     * Node status events go to the processor, which is where isLeader gets its answer.
     */
    public void    onNodeStatusEvent (NodeStatusEvent event) {
        orderProcessor.onNodeStatusEvent (event);
    }

    /**
     * Final so a subclass cannot report a leadership state different from the processor's.
     */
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
     * Status requests are accepted and dropped here, with no reply and no call to the processor.
     */
    public void onOrderStatusRequest (OrderStatusRequest request) {
    }

    /**
     * Each downstream order event below goes straight to the processor with no filtering or local
     * bookkeeping.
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
     * Reached through the processor's exception listener; logs the algorithm id and the throwable,
     * and does not rethrow, so the failing event is not retried here.
     */
    protected void handleException (Throwable e) {
        LOGGER.error("Unhandled exception in algorithm %s: %s").withAlphanumeric(getId ()).with(e);
    }

    /**
     * Returns the single instance created when this object was built, not a fresh one.
     */
    public TradingMessages getTradingMessages() {
        return tradingMessages;
    }
}
