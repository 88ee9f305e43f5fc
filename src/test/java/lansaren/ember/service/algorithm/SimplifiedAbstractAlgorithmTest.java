/*
 * Tests the order flow of the simplified algorithm using a subclass that splits every client order
 * into two venue children. Outbound messages are recorded in ctx.oms, and helpers clear it between
 * steps so each assertion sees only new traffic. Child order ids and child cancel request ids
 * share one sequence (REQ1, REQ2 for children, then REQ3, REQ4 for their cancels). The tests check
 * how child acks and fills are merged into parent events, how cancels cascade and how rejects end
 * the parent. They also check that nothing goes out before the node is leader, that a replace of a
 * parent is rejected, and how the reject classifier rules.
 */
package lansaren.ember.service.algorithm;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.message.MutableNodeStatusEvent;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.util.Factory;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.trade.*;
import lansaren.ember.server.ServerContext;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SimplifiedAbstractAlgorithmTest {
    /**
     * Alphanumeric-encoded ids used as the client's and the venue's source and destination.
     */
    static final long CLIENT = AlphanumericCodec.encode("CLIENT"), VENUE = AlphanumericCodec.encode("VENUE");

    /** Sends two children, each for half of the client's quantity. */
    static class TwoChildAlgo extends SimplifiedAbstractAlgorithm<AlgoOrder> {
        /**
         * One "orderId recoverable" entry per reject hook call, so a test can read the
         * classifier's verdicts.
         */
        final List<String> classified = new ArrayList<>();
        TwoChildAlgo(ServerContext c) { super(c, OrdersCacheSettings.makeDefault()); }

        @Override protected void handleOrderCancelRejectEvent(ChildOrder<AlgoOrder> child, OrderCancelRejectEvent e) {
            classified.add(child.getOrderId() + " " + rejectClassifier.isRecoverable(child, e));
        }

        @Override protected void handleOrderReplaceRejectEvent(ChildOrder<AlgoOrder> child, OrderReplaceRejectEvent e) {
            classified.add(child.getOrderId() + " " + rejectClassifier.isRecoverable(child, e));
        }

        @Override protected Factory<AlgoOrder> createParentOrderFactory() { return AlgoOrder::new; }

        @Override protected void handleNewOrder(AlgoOrder parent, OrderNewRequest r) {
            for (int i = 0; i < 2; i++) {
                MutableOrderNewRequest c = new MutableOrderNewRequest();
                c.setDestinationId(VENUE);
                c.setSymbol(r.getSymbol());
                c.setSide(r.getSide());
                c.setOrderType(OrderType.LIMIT);
                c.setLimitPrice(r.getLimitPrice());
                // A 10 quantity gives two children of 5 each.
                c.setQuantity(Decimal64Utils.divideByInteger(r.getQuantity(), 2));
                submit(parent, c);
            }
        }
    }

    final ServerContext ctx = new ServerContext("ALGO");
    final TwoChildAlgo algo = new TwoChildAlgo(ctx);
    /**
     * The same list ctx.oms records into, so it reflects every clear done through ctx.oms.
     */
    final List<Object> sent = ctx.oms.messages;

    /**
     * Opens the algorithm and makes this node leader; a later test shows nothing is sent before
     * this.
     */
    void leader() {
        algo.open();
        MutableNodeStatusEvent e = new MutableNodeStatusEvent();
        e.setNodeStatus(NodeStatus.LEADER);
        algo.onNodeStatusEvent(e);
    }

    /**
     * A client buy limit order for 10 AAPL at 101.
     */
    void order(String id) {
        MutableOrderNewRequest r = new MutableOrderNewRequest();
        r.setSourceId(CLIENT);
        r.setOrderId(id);
        r.setSymbol("AAPL");
        r.setSide(Side.BUY);
        r.setOrderType(OrderType.LIMIT);
        r.setLimitPrice(Decimal64Utils.fromLong(101));
        r.setQuantity(Decimal64Utils.fromLong(10));
        algo.onNewOrderRequest(r);
    }

    void cancel(String id, String requestId) {
        MutableOrderCancelRequest r = new MutableOrderCancelRequest();
        r.setSourceId(CLIENT);
        r.setOrderId(id);
        r.setRequestId(requestId);
        algo.onCancelOrderRequest(r);
    }

    /** An event from the venue for the child order childId. */
    <E extends MutableOrderEvent> E child(E e, String childId) {
        e.setSourceId(VENUE);
        e.setDestinationId(ctx.getId());
        e.setOrderId(childId);
        return e;
    }

    void fill(String childId, long quantity, long price) {
        MutableOrderTradeReportEvent e = child(new MutableOrderTradeReportEvent(), childId);
        e.setTradeQuantity(Decimal64Utils.fromLong(quantity));
        e.setTradePrice(Decimal64Utils.fromLong(price));
        algo.onOrderTradeReportEvent(e);
    }

    void reject(String childId) {
        MutableOrderRejectEvent e = child(new MutableOrderRejectEvent(), childId);
        e.setReason("No liquidity");
        algo.onOrderRejectEvent(e);
    }

    /**
     * Acks each child with pending-new then new, in that order, as a venue would.
     */
    void open(String... childIds) {
        for (String id : childIds) {
            algo.onOrderPendingNewEvent(child(new MutableOrderPendingNewEvent(), id));
            algo.onOrderNewEvent(child(new MutableOrderNewEvent(), id));
        }
    }

    <T> T only(Class<T> type) {
        assertEquals(1, sent.size(), sent::toString);
        T m = type.cast(sent.get(0));
        ctx.oms.clear();
        return m;
    }

    static String d(long decimal) { return Decimal64Utils.toString(decimal); }

    @Test
    void parentGetsAcksAndChildFills() {
        leader();
        order("P1");
        List<OrderNewRequest> children = ctx.oms.of(OrderNewRequest.class);
        assertEquals(2, sent.size());
        assertEquals("REQ1", children.get(0).getOrderId().toString());
        assertEquals("REQ2", children.get(1).getOrderId().toString());
        assertEquals("5", d(children.get(1).getQuantity()));
        assertEquals(VENUE, children.get(1).getDestinationId());
        ctx.oms.clear();

        open("REQ1", "REQ2"); // the second child's acks are not repeated to the client
        assertEquals(2, sent.size(), sent::toString);
        OrderEvent pendingNew = (OrderPendingNewEvent) sent.get(0), opened = (OrderNewEvent) sent.get(1);
        assertEquals(OrderStatus.PENDING_NEW, pendingNew.getOrderStatus());
        assertEquals("P1", opened.getOrderId().toString());
        assertEquals(CLIENT, opened.getDestinationId());
        assertEquals(ctx.getId(), opened.getSourceId());
        assertEquals(OrderStatus.NEW, opened.getOrderStatus());
        ctx.oms.clear();

        // Fills of 3 at 100, 5 at 101 and 2 at 100 give cumulative quantities 3, 8 and 10 and an
        // average price of 1005 / 10 = 100.5.
        fill("REQ1", 3, 100);
        fill("REQ2", 5, 101);
        OrderTradeReportEvent second = ctx.oms.last(OrderTradeReportEvent.class);
        fill("REQ1", 2, 100);
        List<OrderTradeReportEvent> fills = ctx.oms.of(OrderTradeReportEvent.class);
        assertEquals(3, sent.size());
        assertEquals("3", d(fills.get(0).getCumulativeQuantity()));
        assertEquals("5", d(second.getTradeQuantity()));
        assertEquals("8", d(second.getCumulativeQuantity()));
        assertEquals(OrderStatus.PARTIALLY_FILLED, second.getOrderStatus());
        assertEquals("P1", second.getOrderId().toString());
        assertEquals("10", d(fills.get(2).getCumulativeQuantity()));
        assertEquals("100.5", d(fills.get(2).getAveragePrice()));
        // The third fill brings the cumulative quantity to the parent's 10, so the status turns to
        // completely filled.
        assertEquals(OrderStatus.COMPLETELY_FILLED, fills.get(2).getOrderStatus());
        ctx.oms.clear();

        cancel("P1", "C1"); // a filled parent is gone
        assertEquals("Unknown order", only(OrderCancelRejectEvent.class).getReason().toString());
    }

    @Test
    void clientCancelCascadesAndSecondCancelIsRejected() {
        leader();
        order("P1");
        open("REQ1", "REQ2");
        ctx.oms.clear();

        cancel("P1", "C1");
        List<OrderCancelRequest> cancels = ctx.oms.of(OrderCancelRequest.class);
        assertEquals(2, sent.size());
        assertEquals("REQ1", cancels.get(0).getOrderId().toString());
        assertEquals("REQ2", cancels.get(1).getOrderId().toString());
        assertEquals(VENUE, cancels.get(1).getDestinationId());
        // REQ3 and REQ4 follow the two child ids in the shared sequence, so the second child's
        // cancel carries REQ4.
        assertEquals("REQ4", cancels.get(1).getRequestId().toString());
        ctx.oms.clear();

        // REQ2 refuses its cancel, so it is live and not cancel-pending when the second client cancel comes
        MutableOrderCancelRejectEvent refused = child(new MutableOrderCancelRejectEvent(), "REQ2");
        refused.setRequestId("REQ4");
        // The reject names REQ4, the outstanding cancel of REQ2.
        algo.onOrderCancelRejectEvent(refused);
        cancel("P1", "C2");
        OrderCancelRejectEvent rejected = only(OrderCancelRejectEvent.class); // and no new child cancel
        // The parent is still pending cancel from C1, so C2 is refused with its own request id
        // echoed back.
        assertEquals("Already pending cancel", rejected.getReason().toString());
        assertEquals("C2", rejected.getRequestId().toString());
        assertEquals("P1", rejected.getOrderId().toString());

        // The parent's cancel is reported only after its last live child is cancelled, and it
        // carries the first client request id, C1.
        algo.onOrderCancelEvent(child(new MutableOrderCancelEvent(), "REQ1"));
        assertTrue(sent.isEmpty(), sent::toString);
        algo.onOrderCancelEvent(child(new MutableOrderCancelEvent(), "REQ2"));
        OrderCancelEvent cancelled = only(OrderCancelEvent.class);
        assertEquals("P1", cancelled.getOrderId().toString());
        assertEquals("C1", cancelled.getRequestId().toString());
        assertEquals(OrderStatus.CANCELED, cancelled.getOrderStatus());
    }

    @Test
    void childRejects() {
        leader();
        order("P1");
        // Only REQ1 is acknowledged; REQ2 is rejected while still unacknowledged.
        algo.onOrderPendingNewEvent(child(new MutableOrderPendingNewEvent(), "REQ1"));
        ctx.oms.clear();
        reject("REQ2"); // the live sibling is cancelled, then the parent
        assertEquals("REQ1", only(OrderCancelRequest.class).getOrderId().toString());
        cancel("P1", "C1"); // REQ1 is already being cancelled: nothing new goes out
        assertTrue(sent.isEmpty(), sent::toString);
        algo.onOrderCancelEvent(child(new MutableOrderCancelEvent(), "REQ1"));
        OrderCancelEvent cancelled = only(OrderCancelEvent.class);
        assertEquals("P1", cancelled.getOrderId().toString());
        assertEquals("C1", cancelled.getRequestId().toString());

        order("P2"); // children REQ4, REQ5, both rejected: the sibling's cancel is pending, so the parent ends cancelled
        ctx.oms.clear();
        reject("REQ4");
        assertEquals("REQ5", only(OrderCancelRequest.class).getOrderId().toString());
        // The second child's reject leaves no live child, so the parent ends cancelled.
        reject("REQ5");
        cancelled = only(OrderCancelEvent.class);
        assertEquals("P2", cancelled.getOrderId().toString());
        assertEquals(OrderStatus.CANCELED, cancelled.getOrderStatus());
    }

    @Test
    void rejectClassifier() {
        // Rules checked below: a cancel event is recoverable only for IOC and FOK children; an
        // order reject never is; a cancel reject only when the child is unacknowledged; a replace
        // reject when unacknowledged or in a final state.
        AbstractAlgorithmEx.CancelOrRejectClassifier<AlgoOrder> classifier = algo.rejectClassifier;
        // One child is reused, with its request's time in force and then its state changed on each
        // pass.
        ChildOrder<AlgoOrder> c = new ChildOrder<>();
        MutableOrderNewRequest r = new MutableOrderNewRequest();
        MutableOrderCancelEvent cancel = new MutableOrderCancelEvent();
        for (TimeInForce tif : TimeInForce.values()) {
            r.setTimeInForce(tif);
            c.setRequest(r);
            assertEquals(tif == TimeInForce.IMMEDIATE_OR_CANCEL || tif == TimeInForce.FILL_OR_KILL, classifier.isRecoverable(c, cancel), tif::name);
        }
        assertFalse(classifier.isRecoverable(c, new MutableOrderRejectEvent()));
        for (OrderState s : OrderState.values()) {
            c.setState(s);
            assertEquals(s == OrderState.UNACKNOWLEDGED, classifier.isRecoverable(c, new MutableOrderCancelRejectEvent()), s::name);
            assertEquals(s == OrderState.UNACKNOWLEDGED || s.isFinal(), classifier.isRecoverable(c, new MutableOrderReplaceRejectEvent()), s::name);
        }
    }

    @Test // a child's cancel reject and replace reject reach the hooks, for the classifier
    void childCancelAndReplaceRejectsReachHooks() {
        leader();
        order("P1");
        open("REQ1");
        cancel("P1", "C1");
        ctx.oms.clear();
        // REQ2 was never acked, so it is still unacknowledged and this cancel reject is
        // recoverable; acked REQ1 below is not final, so its replace reject is not.
        MutableOrderCancelRejectEvent cancelRejected = child(new MutableOrderCancelRejectEvent(), "REQ2");
        cancelRejected.setRequestId("REQ4");
        algo.onOrderCancelRejectEvent(cancelRejected);
        MutableOrderReplaceRejectEvent replaceRejected = child(new MutableOrderReplaceRejectEvent(), "REQ1-2");
        // The replace reject names the child through its original order id, REQ1.
        replaceRejected.setOriginalOrderId("REQ1");
        algo.onOrderReplaceRejectEvent(replaceRejected);
        assertEquals(List.of("REQ2 true", "REQ1 false"), algo.classified);
        // These hooks only record verdicts, so no message is sent.
        assertTrue(sent.isEmpty(), sent::toString);
    }

    @Test
    void nothingSentBeforeLeaderAndReplaceRejected() {
        // Before leadership, the order, the child ack and the client cancel below send nothing.
        order("P1");
        algo.onOrderPendingNewEvent(child(new MutableOrderPendingNewEvent(), "REQ1"));
        cancel("P1", "C1");
        assertTrue(sent.isEmpty(), sent::toString);

        leader();
        MutableOrderReplaceRequest replace = new MutableOrderReplaceRequest();
        replace.setSourceId(CLIENT);
        replace.setOrderId("P1-2");
        replace.setOriginalOrderId("P1");
        algo.onReplaceOrderRequest(replace);
        // A replace of the parent is refused, addressed to the client with P1 as the original
        // order id.
        OrderReplaceRejectEvent rejected = only(OrderReplaceRejectEvent.class);
        assertEquals("P1", rejected.getOriginalOrderId().toString());
        assertEquals(CLIENT, rejected.getDestinationId());
    }
}
