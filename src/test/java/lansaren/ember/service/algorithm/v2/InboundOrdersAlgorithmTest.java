/*
 * Tests how AbstractInboundOrdersAlgorithm tracks client orders and answers them through an
 * InboundOrderProcessorImpl whose hooks accept new orders, replaces and cancels. Requests come
 * from CLIENT and the events they trigger are recorded by the context's OMS, addressed back to
 * CLIENT. A settable exception makes every hook throw, which shows that validation failures and
 * hook failures both become reject events and calls to handleException. The processor's order map
 * is read directly to check state, replaced ids and whether any order is still active.
 */
package lansaren.ember.service.algorithm.v2;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.message.MutableNodeStatusEvent;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.util.Factory;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.trade.*;
import lansaren.ember.server.ServerContext;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.MarketSubscription;
import lansaren.ember.service.algorithm.md.InstrumentData;
import lansaren.ember.service.algorithm.md.InstrumentDataFactory;
import lansaren.ember.service.algorithm.md.MarketDataProcessor;
import lansaren.ember.service.algorithm.v2.order.InboundParentOrder;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class InboundOrdersAlgorithmTest {
    /**
     * Source id of every request and the destination expected on every reply.
     */
    static final long CLIENT = AlphanumericCodec.encode("CLIENT");
    final ServerContext ctx = new ServerContext("ALGO");
    final Algo algo = new Algo(ctx);
    final InboundOrderProcessorImpl<InboundParentOrder> p = algo.orderProcessor;

    static class Algo extends AbstractInboundOrdersAlgorithm<InstrumentData, InboundParentOrder> {
        /**
         * When set, each hook throws it before sending anything.
         */
        RuntimeException fail;
        final List<Throwable> errors = new ArrayList<>();
        Algo(AlgorithmContext c) { super(c); }
        @Override protected Factory<InboundParentOrder> createOrderFactory() { return InboundParentOrder::new; }
        /**
         * No instrument or market data is used, so both factories return null.
         */
        @Override protected InstrumentDataFactory<InstrumentData> createInstrumentDataFactory() { return null; }
        @Override protected MarketDataProcessor<InstrumentData> createMarketDataProcessor(MarketSubscription s) { return null; }
        @Override protected void handleException(Throwable e) { errors.add(e); }
        void check() { if (fail != null) throw fail; }

        @Override
        protected InboundOrderProcessorImpl<InboundParentOrder> createInboundOrderProcessor(AlgorithmContext c, OrdersCacheSettings s) {
            return new InboundOrderProcessorImpl<>(c, s, createOrderFactory(), createOrderEntryReqFactory()) {
                // A new order is answered with pending-new followed by new, which leaves it OPEN.
                @Override protected void handleNewOrder(InboundParentOrder o, OrderNewRequest r) { check(); sendPendingNew(o); sendNew(o); }
                @Override protected void handleReplace(InboundParentOrder o, OrderReplaceRequest r) { check(); sendReplaceAccepted(o); }
                @Override protected void handleCancel(InboundParentOrder o, OrderCancelRequest r) { check(); sendCancel(o, null); }
            };
        }
    }

    static long d(String s) { return Decimal64Utils.parse(s); }

    <R extends MutableOrderRequest> R req(R r, String id) {
        // The algorithm's own id is the destination, so replies are addressed back to CLIENT.
        r.setOrderId(id); r.setSourceId(CLIENT); r.setDestinationId(ctx.getId());
        return r;
    }

    void submit(String id) {
        MutableOrderNewRequest r = req(new MutableOrderNewRequest(), id);
        // Every order is a 100-lot sell limit at 10, so fills and replaces below compare against
        // 100.
        r.setSymbol("AAPL"); r.setSide(Side.SELL); r.setOrderType(OrderType.LIMIT); r.setQuantity(d("100")); r.setLimitPrice(d("10"));
        algo.onNewOrderRequest(r);
    }

    void replace(String id, String original, String qty) {
        MutableOrderReplaceRequest r = req(new MutableOrderReplaceRequest(), id);
        r.setOriginalOrderId(original); r.setQuantity(d(qty));
        algo.onReplaceOrderRequest(r);
    }

    void cancel(String id, String requestId) {
        MutableOrderCancelRequest r = req(new MutableOrderCancelRequest(), id);
        r.setRequestId(requestId);
        algo.onCancelOrderRequest(r);
    }

    @BeforeEach
    void leader() {
        MutableNodeStatusEvent e = new MutableNodeStatusEvent();
        e.setNodeStatus(NodeStatus.LEADER);
        algo.onNodeStatusEvent(e);
    }

    @Test
    void tracksAndAnswersClientOrders() {
        submit("N1");
        InboundParentOrder o = p.getOrder("N1");
        assertEquals(OrderState.OPEN, o.getState());
        assertEquals(List.of(MutableOrderPendingNewEvent.class, MutableOrderNewEvent.class), ctx.oms.messages.stream().map(Object::getClass).toList());
        assertEquals(CLIENT, ctx.oms.last(OrderNewEvent.class).getDestinationId());

        // Fills 40 of 100 at price 10, leaving 60 open.
        p.sendTradeReport(o, d("10"), d("40"));
        assertEquals(OrderState.OPEN_PARTIALLY_FILLED, o.getState());
        assertEquals(d("40"), ctx.oms.last(OrderTradeReportEvent.class).getCumulativeQuantity());

        // The replace gives the order id N2 while the reply names N1 as the original, and the
        // earlier fill keeps it partially filled.
        replace("N2", "N1", "60");
        assertEquals("N1", ctx.oms.last(OrderReplaceEvent.class).getOriginalOrderId());
        assertEquals("N2", o.getOrderId().toString());
        assertEquals(OrderState.OPEN_PARTIALLY_FILLED, o.getState());

        cancel("N2", "C1");
        OrderCancelEvent cancelled = ctx.oms.last(OrderCancelEvent.class);
        assertEquals("C1", cancelled.getRequestId());
        assertEquals(CLIENT, cancelled.getDestinationId());
        assertEquals(OrderState.CANCELLED, o.getState());
        // No active order is left to visit once the order is cancelled.
        assertFalse(p.orders.visitActive((x, c) -> true, null));
    }

    @Test // bad requests and throwing hooks are rejected back to the sender (formatRejectionReason)
    void badRequestsAreRejectedBack() {
        // Checks on the request itself come first; a missing id is rejected before any hook runs.
        submit(null);
        assertEquals("Missing order id", ctx.oms.last(OrderRejectEvent.class).getReason());
        cancel("X", "C1");
        assertEquals("Unknown or inactive order X", ctx.oms.last(OrderCancelRejectEvent.class).getReason());
        replace("Y2", "Y", "10");
        assertEquals("Unknown or inactive order Y", ctx.oms.last(OrderReplaceRejectEvent.class).getReason());
        algo.fail = new IllegalStateException();
        submit("N1");
        // With no message in the exception, the reason is its simple class name; the order stays
        // tracked as REJECTED.
        assertEquals("IllegalStateException", ctx.oms.last(OrderRejectEvent.class).getReason());
        assertEquals(OrderState.REJECTED, p.getOrder("N1").getState());

        algo.fail = null;
        submit("N2");
        InboundParentOrder o = p.getOrder("N2");
        algo.fail = new IllegalStateException("busy");
        // Both requests fail in their hooks; the order must keep its OPEN state with no cancel or
        // replace left pending.
        cancel("N2", "C2");
        replace("N3", "N2", "50");
        assertEquals("busy", ctx.oms.last(OrderCancelRejectEvent.class).getReason());
        // The replace reject names the new id N3 it asked for.
        assertEquals("N3", ctx.oms.last(OrderReplaceRejectEvent.class).getOrderId());
        assertFalse(o.isCancelPending());
        assertFalse(o.isReplacePending());
        assertEquals(OrderState.OPEN, o.getState());

        // Three invalid requests plus three thrown hooks, each passed to handleException.
        assertEquals(6, algo.errors.size());
        for (Object m : ctx.oms.messages)
            assertEquals(CLIENT, ((OrderEvent) m).getDestinationId());
    }

    @Test // a new order may not take an id that a replace gave an active order
    void newOrderWithReplacedIdIsDuplicate() {
        submit("P11");
        // After this the active order answers to P12.
        replace("P12", "P11", "100");
        InboundParentOrder o = p.getOrder("P11");
        ctx.oms.clear();
        // Clearing first makes the reject the only message, proving nothing else was sent for the
        // duplicate id.
        submit("P12");
        assertEquals("Duplicate order id P12", ctx.oms.last(OrderRejectEvent.class).getReason());
        assertEquals(1, ctx.oms.messages.size());
        // The lookup by the replaced id returns the original order object.
        assertSame(o, p.getOrder("P12"));
        cancel("P12", "C1");
        // The cancel is correlated to P11, the id the order had when first submitted.
        assertEquals("P11", ctx.oms.last(OrderCancelEvent.class).getCorrelationOrderId().toString());
        assertEquals(OrderState.CANCELLED, o.getState());
    }

    @Test // a replace accepted down to the executed quantity reports the order complete
    void replaceToExecutedQuantityCompletesOrder() {
        submit("N1");
        InboundParentOrder o = p.getOrder("N1");
        p.sendTradeReport(o, d("10"), d("40"));
        // A new quantity of 40 equals the 40 already filled, so nothing remains open.
        replace("N2", "N1", "40");
        assertEquals(OrderStatus.COMPLETELY_FILLED, ctx.oms.last(OrderReplaceEvent.class).getOrderStatus());
        assertEquals(OrderState.COMPLETELY_FILLED, o.getState());
        assertFalse(p.orders.visitActive((x, c) -> true, null));
    }
}
