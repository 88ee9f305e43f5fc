// Stand-in for the server that hosts algorithms: the OMS, which keeps and logs every message it receives.
package lansaren.ember.server;

import lansaren.ember.message.MessageBase;
import lansaren.ember.message.trade.*;
import lansaren.ember.service.OrderMessageHandler;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class RecordingOMS implements OrderMessageHandler {
    private static final Log LOG = LogFactory.getLog(RecordingOMS.class);

    /** A copy of each message received, in order. */
    public final List<Object> messages = new ArrayList<>();

    private void record(Object message) {
        Object copy = ((MessageBase) message).copy();
        messages.add(copy);
        LOG.info("OMS received %s").with(copy);
    }

    /** The received messages of the given type, in order. */
    public <T> List<T> of(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object m : messages)
            if (type.isInstance(m))
                result.add(type.cast(m));
        return result;
    }

    /** The last received message of the given type, or null. */
    public <T> T last(Class<T> type) {
        List<T> all = of(type);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public void clear() {
        messages.clear();
    }

    /**
     * Each request and event is only copied, kept and logged; unlike the server's OMS, nothing is
     * checked or routed and no event goes back to the algorithm, so a test must send
     * acknowledgements and fills itself.
     */
    @Override public void onNewOrderRequest(OrderNewRequest r) { record(r); }
    @Override public void onReplaceOrderRequest(OrderReplaceRequest r) { record(r); }
    @Override public void onCancelOrderRequest(OrderCancelRequest r) { record(r); }
    @Override public void onOrderStatusRequest(OrderStatusRequest r) { record(r); }
    @Override public void onOrderPendingNewEvent(OrderPendingNewEvent e) { record(e); }
    @Override public void onOrderNewEvent(OrderNewEvent e) { record(e); }
    @Override public void onOrderRejectEvent(OrderRejectEvent e) { record(e); }
    @Override public void onOrderPendingCancelEvent(OrderPendingCancelEvent e) { record(e); }
    @Override public void onOrderCancelEvent(OrderCancelEvent e) { record(e); }
    @Override public void onOrderCancelRejectEvent(OrderCancelRejectEvent e) { record(e); }
    @Override public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent e) { record(e); }
    @Override public void onOrderReplaceEvent(OrderReplaceEvent e) { record(e); }
    @Override public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent e) { record(e); }
    @Override public void onOrderTradeReportEvent(OrderTradeReportEvent e) { record(e); }
    @Override public void onOrderTradeCancelEvent(OrderTradeCancelEvent e) { record(e); }
    @Override public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent e) { record(e); }
    @Override public void onOrderStatusEvent(OrderStatusEvent e) { record(e); }
    @Override public void onOrderRestateEvent(OrderRestateEvent e) { record(e); }
}
