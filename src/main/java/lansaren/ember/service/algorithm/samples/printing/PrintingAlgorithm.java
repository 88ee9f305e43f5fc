/*
 * An algorithm that reacts to every inbound callback by logging it at info level with a fixed
 * prefix through print. These callbacks cover node and session status, metadata updates for each
 * instrument kind, market messages, order requests and events, binary messages and kill-switch
 * events. It keeps no order, position or market state, so the callbacks need no particular call
 * order. Beyond logging, the only side effect is the shutdown reply, which is sent within the same
 * call. The id and name are fixed at construction.
 */
package lansaren.ember.service.algorithm.samples.printing;

import lansaren.anvil.message.MutableShutdownResponse;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.service.ShutdownResponseHandler;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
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
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.InstrumentMessage;

public class PrintingAlgorithm implements Algorithm {
    /**
     * Static, so every instance and subclass writes through one logger; protected so subclasses
     * can log beside print.
     */
    protected static final Log LOG = LogFactory.getLog(PrintingAlgorithm.class);

    private final long    id;
    private final String  name;
    /**
     * Prepended to each logged message with no separator, so any spacing must be part of the
     * prefix itself.
     */
    protected final String  prefix;
    /**
     * Protected so a subclass that overrides onShutdownRequest can still send its own reply.
     */
    protected final ShutdownResponseHandler shutdownResponseHandler;

    /**
     * Nothing is checked here; a null handler only fails when a shutdown request arrives and the
     * reply is dispatched.
     */
    public PrintingAlgorithm(long id, String name, String prefix, ShutdownResponseHandler shutdownResponseHandler) {
        this.id = id;
        this.name = name;
        this.prefix = prefix;
        this.shutdownResponseHandler = shutdownResponseHandler;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void onNodeStatusEvent(NodeStatusEvent event) {
        print(event);
    }

    public void onShutdownRequest(ShutdownRequest request) {
        print(request);

        // A fresh response is built on each request and carries only the service id; its other
        // fields stay at their defaults.
        final MutableShutdownResponse response = new MutableShutdownResponse();
        // The id ties the reply to this algorithm, so the requester can tell which service
        // acknowledged shutdown.
        response.setServiceId(id);

        // The reply goes out synchronously inside the request callback, after the request is
        // logged, so shutdown is acknowledged at once with no pending work.
        shutdownResponseHandler.onShutdownResponse(response);
    }

    public void onSessionStatusEvent(SessionStatusEvent event) {
        print(event);
    }

    // --------------
    // SMD events
    // --------------

    @Override
    public void onBondUpdate(BondUpdate update) {
        // Instrument metadata is only logged; no instrument cache is built, so nothing here can
        // later look up instrument details.
        print(update);
    }

    @Override
    public void onCfdUpdate(CfdUpdate update) {
        print(update);
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        print(update);
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        print(update);
    }

    @Override
    public void onEquityUpdate(EquityUpdate update) {
        print(update);
    }

    @Override
    public void onEtfUpdate(EtfUpdate update) {
        print(update);
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
        print(update);
    }

    @Override
    public void onIndexUpdate(IndexUpdate update) {
        print(update);
    }

    @Override
    public void onOptionUpdate(OptionUpdate update) {
        print(update);
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
        print(update);
    }

    @Override
    public void onMarketMessage(InstrumentMessage message) {
        // Each market message produces one info line, so log volume grows with feed rate.
        print(message);
    }

    // --------------
    // Trading Requests
    // --------------

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        // The request is neither forwarded, answered nor rejected here; logging is its only
        // effect.
        print(request);
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        print(request);
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        print(request);
    }

    public void onOrderStatusRequest(OrderStatusRequest request) {
        print(request);
    }

    // --------------
    // Trading events
    // --------------

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        // Order events are logged as received; no order state is updated, so out-of-order or
        // duplicate events are logged like any other.
        print(event);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        print(event);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        print(event);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        print(event);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        print(event);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        print(event);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        print(event);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        print(event);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        print(event);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        // Fills are printed but not accumulated, so no executed quantity or position is derived.
        print(event);
    }

    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        print(event);
    }

    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        print(event);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        print(event);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        print(event);
    }

    // --------------
    // Binary message
    // --------------

    @Override
    public void onBinaryMessage(BinaryMessage msg) {
        // The payload is logged as a whole and its content is not interpreted.
        print(msg);
    }

    public void onKillSwitchEvent(KillSwitchEvent event) {
        // A kill-switch event is only logged; this handler cancels no orders and stops no
        // activity.
        print(event);
    }

    /**
     * Single choke point for all output: overriding it changes what every callback does. The
     * template's two placeholders are filled in order, first by prefix and then by event, so
     * prefix "[A1] " with an event gives "[A1] " followed directly by the event's logged form.
     */
    protected void print(final Object event) {
        LOG.info("%s%s").with(prefix).with(event);
    }
}
