/*
 * Unit tests drive the v2 algorithm's outbound order handling through two setups: a minimal Algo
 * subclass for the flow that waits for LEADER, and an OutboundOrderProcessorImpl from proc whose
 * unsolicited-cancel and event-failure hooks only record into lists. The builders newReq,
 * replaceReq, ev and fill make requests and venue events with Decimal64 quantities. Each test
 * feeds them to the algorithm or processor in the order a venue would answer, then checks order
 * state, totals and what the shared ServerContext recorded as sent. The context and lists are
 * instance fields, and JUnit Jupiter by default creates a new test instance per test method, so
 * each test starts with them empty.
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
import lansaren.ember.service.algorithm.v2.order.OrderEntryReq;
import lansaren.ember.service.algorithm.v2.order.OutboundOrder;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.ember.service.valid.InvalidOrderException;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static lansaren.ember.message.trade.OrderStatus.*;
import static lansaren.ember.service.data.OrderState.*;
import static org.junit.jupiter.api.Assertions.*;

class TradingAlgorithmTest {
    /**
     * Alphanumeric-encoded ids used as message sources and destinations. A new request from CLIENT
     * is addressed to the algorithm's own id and any other to VENUE, and every event built by ev
     * comes from VENUE.
     */
    static final long CLIENT = AlphanumericCodec.encode("CLIENT"), VENUE = AlphanumericCodec.encode("VENUE");
    final ServerContext ctx = new ServerContext("ALGO");
    /**
     * unsolicited receives the orders passed to onUnsolicitedOrderCancel, and failures the
     * exceptions passed to handleEventException, by processors made in proc, so tests can assert
     * on both.
     */
    final List<Object> unsolicited = new ArrayList<>(), failures = new ArrayList<>();

    /**
     * Only the order factory does work here; the instrument-data factory and market-data processor
     * are null, so the tests go through order paths only.
     */
    static class Algo extends AbstractTradingAlgorithm<InstrumentData, OutboundOrder> {
        Algo(AlgorithmContext c) { super(c); }
        @Override protected Factory<OutboundOrder> createOrderFactory() { return OutboundOrder::new; }
        @Override protected InstrumentDataFactory<InstrumentData> createInstrumentDataFactory() { return null; }
        @Override protected MarketDataProcessor<InstrumentData> createMarketDataProcessor(MarketSubscription s) { return null; }
    }

    OutboundOrderProcessorImpl<OutboundOrder> proc(OrdersCacheSettings s) {
        // The two overrides turn the processor's unsolicited-cancel and event-exception handling
        // into plain recording, which the last tests assert on.
        return new OutboundOrderProcessorImpl<>(ctx, s, OutboundOrder::new, OrderEntryReq::new, null) {
            @Override protected void onUnsolicitedOrderCancel(OutboundOrder o, OrderEvent e) { unsolicited.add(o); }
            @Override protected void handleEventException(OrderEvent e, Exception x) { failures.add(x); }
        };
    }

    /**
     * A null text gives Decimal64Utils.NULL, so fill and the cases table can leave a quantity or
     * price unset.
     */
    static long d(String s) { return s == null ? Decimal64Utils.NULL : Decimal64Utils.parse(s); }

    MutableOrderNewRequest newReq(String id, long source) {
        MutableOrderNewRequest r = new MutableOrderNewRequest();
        r.setOrderId(id); r.setSymbol("AAPL"); r.setSide(Side.BUY); r.setOrderType(OrderType.LIMIT);
        // Every new request is a limit buy of 100 AAPL at 10 unless a test changes it afterwards.
        r.setQuantity(d("100")); r.setLimitPrice(d("10")); r.setSourceId(source); r.setDestinationId(source == CLIENT ? ctx.getId() : VENUE);
        return r;
    }

    MutableOrderReplaceRequest replaceReq(String id, String original) {
        MutableOrderReplaceRequest r = new MutableOrderReplaceRequest();
        // Replace requests cut the quantity to 80 and go from the algorithm to VENUE.
        r.setOrderId(id); r.setOriginalOrderId(original); r.setQuantity(d("80")); r.setSourceId(ctx.getId()); r.setDestinationId(VENUE);
        return r;
    }

    static <E extends MutableOrderEvent> E ev(E e, String id, OrderStatus status) {
        // The correlation id is always O1 whatever id is given, and every test that sends events
        // for another order passes them to a per-order handler together with the order object.
        e.setCorrelationOrderId("O1"); e.setOrderId(id); e.setOrderStatus(status); e.setSourceId(VENUE);
        return e;
    }

    static MutableOrderTradeReportEvent fill(String qty, String price, String remaining, OrderStatus status) {
        // Null strings leave trade quantity, price or remaining quantity as NULL, which
        // fillAccounting uses for a report carrying only cumulative figures and fillDecidesState
        // for reports without a remaining quantity.
        MutableOrderTradeReportEvent e = ev(new MutableOrderTradeReportEvent(), "O1", status);
        e.setTradeQuantity(d(qty)); e.setTradePrice(d(price)); e.setRemainingQuantity(d(remaining));
        return e;
    }

    @Test
    void submitsReplacesAndCancelsOwnOrderAsLeader() {
        Algo algo = new Algo(ctx);
        // Before a LEADER status arrives, neither the algorithm's own submit nor the client
        // request C1 puts anything in ctx.oms.messages, as the next assertion checks.
        algo.submit(newReq("O0", ctx.getId()));
        algo.onNewOrderRequest(newReq("C1", CLIENT));
        assertTrue(ctx.oms.messages.isEmpty(), "nothing sent before LEADER");
        MutableNodeStatusEvent leader = new MutableNodeStatusEvent();
        leader.setNodeStatus(NodeStatus.LEADER);
        algo.onNodeStatusEvent(leader);

        // Once LEADER, a new-order request from CLIENT is answered with a reject sent back to
        // CLIENT under the same order id C2.
        algo.onNewOrderRequest(newReq("C2", CLIENT));
        OrderRejectEvent reject = ctx.oms.last(OrderRejectEvent.class);
        assertEquals(CLIENT, reject.getDestinationId());
        assertEquals("C2", reject.getOrderId());

        // The submit is expected to send a new request whose order id is O1.
        OutboundOrder o = algo.submit(newReq("O1", ctx.getId()));
        assertEquals("O1", ctx.oms.last(OrderNewRequest.class).getOrderId());
        // A NEW acknowledgement opens the order, and a fill of 40 with 60 of the 100 remaining
        // leaves it open and partially filled.
        algo.onOrderNewEvent(ev(new MutableOrderNewEvent(), "O1", NEW));
        assertEquals(OPEN, o.getState());
        algo.onOrderTradeReportEvent(fill("40", "10", "60", PARTIALLY_FILLED));
        assertEquals(OPEN_PARTIALLY_FILLED, o.getState());

        algo.replace(o, replaceReq("O1b", "O1"));
        assertEquals("O1b", ctx.oms.last(OrderReplaceRequest.class).getOrderId());
        // The replace event names the new id O1b with the original O1. 40 filled plus 40 remaining
        // matches the 80 asked for in replaceReq, and after the event the order carries O1b, has
        // no replace pending and works 80.
        MutableOrderReplaceEvent replaced = ev(new MutableOrderReplaceEvent(), "O1b", PARTIALLY_FILLED);
        replaced.setOriginalOrderId("O1");
        replaced.setRemainingQuantity(d("40"));
        algo.onOrderReplaceEvent(replaced);
        assertEquals("O1b", o.getOrderId().toString());
        assertFalse(o.isReplacePending());
        assertEquals(d("80"), o.getWorkingQuantity());

        // The cancel goes out under the current id O1b, and the cancel event carries that
        // request's id to answer it.
        algo.cancel(o, "done");
        OrderCancelRequest cancel = ctx.oms.last(OrderCancelRequest.class);
        assertEquals("O1b", cancel.getOrderId());
        MutableOrderCancelEvent cancelled = ev(new MutableOrderCancelEvent(), "O1b", CANCELED);
        cancelled.setRequestId(cancel.getRequestId());
        algo.onOrderCancelEvent(cancelled);
        // After the cancel the order is CANCELLED, and a visitor matching only o finds it no
        // longer active. getOrder still returns it under its first id O1.
        assertEquals(CANCELLED, o.getState());
        assertFalse(algo.orderProcessor.orders.visitActive((x, c) -> x == o, null));
        assertSame(o, algo.orderProcessor.getOrder("O1"));
    }

    @Test // replace reject, cancel reject, restate, status events, replace accepted with nothing remaining
    void eventsDriveOrderState() {
        // Unlike the first test, the processor is used directly and no node status event is sent
        // before orders are submitted.
        OutboundOrderProcessorImpl<OutboundOrder> p = proc(OrdersCacheSettings.makeDefault());
        OutboundOrder o = p.submit(newReq("O1", ctx.getId()));
        p.replaceOrder(o, replaceReq("O1b", "O1"));
        // The replace reject has no status and points back at O1. After it no replace is pending
        // and the last order keeps id O1.
        MutableOrderReplaceRejectEvent rr = ev(new MutableOrderReplaceRejectEvent(), "O1b", null);
        rr.setOriginalOrderId("O1");
        p.onOrderReplaceRejectEvent(rr);
        assertFalse(o.isReplacePending());
        assertEquals("O1", o.getLastOrder().getOrderId().toString());

        // makeCancelRequest gets a null reason. The reject then names the pending cancel's request
        // id, which clears the pending cancel, while the never-acknowledged order stays
        // UNACKNOWLEDGED.
        p.cancelOrder(o, p.makeCancelRequest(o, null));
        MutableOrderCancelRejectEvent cr = ev(new MutableOrderCancelRejectEvent(), "O1", null);
        cr.setRequestId(o.getPendingCancelRequest().getRequestId());
        p.onOrderCancelRejectEvent(cr);
        assertFalse(o.isCancelPending());
        assertEquals(UNACKNOWLEDGED, o.getState());

        // A restate with type MARKET overwrites the order type of the limit order.
        MutableOrderRestateEvent restate = ev(new MutableOrderRestateEvent(), "O1", null);
        restate.setOrderType(OrderType.MARKET);
        p.onOrderRestateEvent(restate);
        assertEquals(OrderType.MARKET, o.getOrderType());

        // A status with cumulative 30 at average price 10 sets executed value 30 times 10 = 300
        // and marks the order partially filled.
        MutableOrderStatusEvent status = ev(new MutableOrderStatusEvent(), "O1", PARTIALLY_FILLED);
        status.setCumulativeQuantity(d("30"));
        status.setAveragePrice(d("10"));
        p.onOrderStatusEvent(status);
        assertEquals(OPEN_PARTIALLY_FILLED, o.getState());
        assertEquals(d("300"), o.getTotalExecutedValue());

        // A status flagged order-unknown ends the order as CANCELLED, and a visitor accepting any
        // order then finds nothing active.
        MutableOrderStatusEvent unknown = ev(new MutableOrderStatusEvent(), "O1", null);
        unknown.setOrderUnknown(true);
        p.onOrderStatusEvent(unknown);
        assertEquals(CANCELLED, o.getState());
        assertFalse(p.orders.visitActive((x, c) -> true, null));

        // A replace accepted with zero remaining, on an order with no fills recorded, still ends
        // COMPLETELY_FILLED; the event goes to onOrderReplace with the order object.
        OutboundOrder f = p.submit(newReq("O2", ctx.getId()));
        p.replaceOrder(f, replaceReq("O2b", "O2"));
        MutableOrderReplaceEvent done = ev(new MutableOrderReplaceEvent(), "O2b", null);
        done.setOriginalOrderId("O2");
        done.setRemainingQuantity(Decimal64Utils.ZERO);
        p.onOrderReplace(f, done);
        assertEquals(OrderState.COMPLETELY_FILLED, f.getState());
        // failures stays empty, so none of the event entry points used in this test hit an
        // exception.
        assertTrue(failures.isEmpty());
    }

    @Test // fill accounting: detailed fills add up, cumulative figures replace the totals
    void fillAccounting() {
        OutboundOrderProcessorImpl<OutboundOrder> p = proc(OrdersCacheSettings.makeDefault());
        MutableOrderNewRequest r = newReq("O1", ctx.getId());
        r.setQuantity(d("200"));
        OutboundOrder o = p.submit(r);
        // Detailed fills add up: 100 + 50 = 150 executed and 100 times 10 + 50 times 10.5 = 1525
        // value. With 200 ordered, the order is partially filled.
        p.onTradeReport(o, fill("100", "10", null, null));
        p.onTradeReport(o, fill("50", "10.5", null, null));
        assertEquals(d("150"), o.getTotalExecutedQuantity());
        assertEquals(d("1525"), o.getTotalExecutedValue());
        assertEquals(OPEN_PARTIALLY_FILLED, o.getState());

        // A report with no trade quantity but cumulative 90 at average 11 replaces the totals
        // rather than adding to them: executed drops from 150 to 90, value becomes 90 times 11 =
        // 990, and commission is taken as 2.
        MutableOrderTradeReportEvent cumulative = fill(null, null, null, PARTIALLY_FILLED);
        cumulative.setCumulativeQuantity(d("90"));
        cumulative.setAveragePrice(d("11"));
        cumulative.setCommission(d("2"));
        p.onTradeReport(o, cumulative);
        assertEquals(d("90"), o.getTotalExecutedQuantity());
        assertEquals(d("990"), o.getTotalExecutedValue());
        assertEquals(d("2"), o.getTotalCommission());
    }

    @Test // analyzeOrderState: remaining > 0, remaining 0 with status / without, unknown remaining
    void fillDecidesState() {
        // Columns are trade quantity, remaining quantity, venue status and expected state, for
        // orders of 100. With remaining 0 and no status, the executed quantity decides: 50 of 100
        // gives CANCELLED and 100 gives COMPLETELY_FILLED, while a PARTIALLY_FILLED status with
        // remaining 0 still gives COMPLETELY_FILLED. With remaining unknown, a final status
        // decides; otherwise 50 stays partially filled and 100 completes.
        Object[][] cases = {
            {"50", "50", null, OPEN_PARTIALLY_FILLED},
            {"50", "0", CANCELED, CANCELLED},
            {"100", "0", OrderStatus.COMPLETELY_FILLED, OrderState.COMPLETELY_FILLED},
            {"50", "0", PARTIALLY_FILLED, OrderState.COMPLETELY_FILLED},
            {"50", "0", null, CANCELLED},
            {"100", "0", null, OrderState.COMPLETELY_FILLED},
            {"50", null, OrderStatus.COMPLETELY_FILLED, OrderState.COMPLETELY_FILLED},
            {"50", null, CANCELED, CANCELLED},
            {"50", null, NEW, OPEN_PARTIALLY_FILLED},
            {"50", null, null, OPEN_PARTIALLY_FILLED},
            {"100", null, null, OrderState.COMPLETELY_FILLED},
        };
        OutboundOrderProcessorImpl<OutboundOrder> p = proc(OrdersCacheSettings.makeDefault());
        for (int i = 0; i < cases.length; i++) {
            // Each case gets a fresh order, F0, F1 and so on, from the same processor, so earlier
            // cases don't change the order under test.
            OutboundOrder o = p.submit(newReq("F" + i, ctx.getId()));
            p.onTradeReport(o, fill((String) cases[i][0], "10", (String) cases[i][1], (OrderStatus) cases[i][2]));
            assertEquals(cases[i][3], o.getState(), "case " + i);
        }
    }

    @Test // mended slip: onUnsolicitedOrderCancel only for a cancel nobody requested
    void unsolicitedCancelOnlyWhenNotRequested() {
        OutboundOrderProcessorImpl<OutboundOrder> p = proc(OrdersCacheSettings.makeDefault());
        OutboundOrder asked = p.submit(newReq("O1", ctx.getId())), notAsked = p.submit(newReq("O2", ctx.getId()));
        // O1 gets a cancel request with reason x; O2 gets none.
        p.cancelOrder(asked, p.makeCancelRequest(asked, "x"));
        MutableOrderCancelEvent e = ev(new MutableOrderCancelEvent(), "O1", CANCELED);
        // Carrying the pending request's id marks O1's cancel as the answer to that request, so
        // only O2's cancel reaches onUnsolicitedOrderCancel.
        e.setRequestId(asked.getPendingCancelRequest().getRequestId());
        p.onOrderCancel(asked, e);
        p.onOrderCancel(notAsked, ev(new MutableOrderCancelEvent(), "O2", CANCELED));
        assertEquals(List.of(notAsked), unsolicited);
        assertEquals(CANCELLED, asked.getState());
        // The requested cancel both ends O1 and clears its pending cancel.
        assertFalse(asked.isCancelPending());
    }

    @Test // a pending replace event with equal ids is refused; the event path reports it
    void equalReplaceIdsAreRejected() {
        OutboundOrderProcessorImpl<OutboundOrder> p = proc(OrdersCacheSettings.makeDefault());
        OutboundOrder o = p.submit(newReq("O1", ctx.getId()));
        p.replaceOrder(o, replaceReq("O1b", "O1"));
        MutableOrderPendingReplaceEvent e = ev(new MutableOrderPendingReplaceEvent(), "O1b", PENDING_REPLACE);
        // The original id equals the new id O1b.
        e.setOriginalOrderId("O1b");
        // Called directly, onOrderPendingReplace throws the shared DUPLICATE_MODIFY_ORDER_ID
        // instance, as assertSame checks.
        assertSame(InvalidOrderException.DUPLICATE_MODIFY_ORDER_ID, assertThrows(InvalidOrderException.class, () -> p.onOrderPendingReplace(o, e)));
        // Through the event entry point the same exception goes to handleEventException and into
        // failures instead of being thrown. A null original id then gives MISSING_ORDER_ID the
        // same way.
        p.onOrderPendingReplaceEvent(e);
        e.setOriginalOrderId(null);
        p.onOrderPendingReplaceEvent(e);
        assertEquals(List.of(InvalidOrderException.DUPLICATE_MODIFY_ORDER_ID, InvalidOrderException.MISSING_ORDER_ID), failures);
        // Neither refused event touched the replace sent earlier, so it is still pending.
        assertTrue(o.isReplacePending());
    }

    @Test // a final order evicted from the inactive cache goes back to the pool
    void inactiveCacheEvictionReleasesOrders() {
        // With these cache settings, a second final order is enough to push the first out of the
        // cache.
        OutboundOrderProcessorImpl<OutboundOrder> p = proc(new OrdersCacheSettings(4, 1));
        OutboundOrder a = p.submit(newReq("O1", ctx.getId()));
        // The rejected O1 is final but can still be found by id.
        p.onOrderRejectEvent(ev(new MutableOrderRejectEvent(), "O1", OrderStatus.REJECTED));
        assertSame(a, p.getOrder("O1"));
        OutboundOrder b = p.submit(newReq("O2", ctx.getId()));
        // Rejecting O2 evicts O1: the lookup gives null, a's state is reset to null, and the next
        // submit reuses a for O3.
        p.onOrderReject(b, ev(new MutableOrderRejectEvent(), "O2", OrderStatus.REJECTED));
        assertNull(p.getOrder("O1"));
        assertSame(b, p.getOrder("O2"));
        assertNull(a.getState());
        assertSame(a, p.submit(newReq("O3", ctx.getId())));
    }
}
