/*
 * Checks that InboundParentOrder sums remaining, maximum remaining and working quantity over the
 * children added as active, and that removing a child takes it out of all three sums.
 */
package lansaren.ember.service.algorithm.v2.order;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.service.data.OrderState;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class InboundParentOrderTest {
    static long d(String s) { return Decimal64Utils.parse(s); }

    /**
     * The child is built by calling onInit and then init with a new request of the given quantity.
     */
    static OutboundChildOrder child(String id, String qty) {
        MutableOrderNewRequest r = new MutableOrderNewRequest();
        r.setOrderId(id);
        r.setQuantity(d(qty));
        OutboundChildOrder c = new OutboundChildOrder();
        c.onInit();
        c.init(r, new OrderEntryReq());
        return c;
    }

    @Test // remaining / max remaining / working sums over the active children only
    void sumsActiveChildren() {
        InboundParentOrder parent = new InboundParentOrder();
        OutboundChildOrder a = child("A", "100"), b = child("B", "50");
        a.setTotalExecutedQuantity(d("30"));
        MutableOrderReplaceRequest r = new MutableOrderReplaceRequest();
        r.setOrderId("A2");
        r.setQuantity(d("150"));
        // A now has 30 executed and a pending replace to 150.
        a.addReplace(r, new OrderEntryReq());
        parent.addActiveChild(a);
        parent.addActiveChild(b);
        // Remaining 120 = (100 - 30) + 50; max remaining 170 = (150 - 30) + 50, so only it counts
        // the pending replace; working 150 = 100 + 50.
        assertEquals(d("120"), parent.getRemainingChildrenQuantity());
        assertEquals(d("170"), parent.getMaxRemainingChildrenQuantity());
        assertEquals(d("150"), parent.getWorkingChildrenQuantity());

        b.setState(OrderState.CANCELLED);
        parent.removeActiveChild(b);
        // Without B: 100 - 30 = 70, 150 - 30 = 120, and 100.
        assertEquals(d("70"), parent.getRemainingChildrenQuantity());
        assertEquals(d("120"), parent.getMaxRemainingChildrenQuantity());
        assertEquals(d("100"), parent.getWorkingChildrenQuantity());
    }
}
