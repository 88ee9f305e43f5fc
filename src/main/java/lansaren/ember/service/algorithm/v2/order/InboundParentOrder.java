/*
 * Tracks the child orders an inbound parent order currently has working. Adding a child also
 * points the child back at this parent. Three getters total the children's remaining, max
 * remaining and working quantities as Decimal64 values. onDeactivate and clear log an error when
 * children are still listed, and clear then empties the list so a reused order starts with no
 * children.
 */
package lansaren.ember.service.algorithm.v2.order;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * An inbound parent order for an execution algorithm that tracks its active child orders.
 *
 * @see OrdersPool
 */
@NotThreadSafe
public class InboundParentOrder extends InboundOrder {

    public static final Log LOG = LogFactory.getLog(lansaren.ember.service.data.Order.class);

    /**
     * Children are matched with equals() by remove and contains; add does not check for
     * duplicates, so a child added twice is summed twice.
     */
    private final List<OutboundChildOrder> activeChildren = new ArrayList<>(8);

    public boolean hasActiveChildren() {
        return !activeChildren.isEmpty();
    }

    public List<OutboundChildOrder> getActiveChildren() {
        return activeChildren;
    }

    public void addActiveChild(final OutboundChildOrder child) {
        assert child.isActive();

        activeChildren.add(child);
        // The back-reference is set here; removeActiveChild drops the child from the list but does
        // not reset this field.
        child.parent = this;
    }

    public void removeActiveChild(final OutboundChildOrder child) {
        assert child.isFinal();
        // ArrayList.remove(Object) removes only the first equal entry and does nothing if the
        // child is absent.
        activeChildren.remove(child);
    }

    public boolean hasActiveChild(final OutboundChildOrder child) {
        return activeChildren.contains(child);
    }

    @Decimal
    public long getRemainingChildrenQuantity() {
        // Quantities are Decimal64 values packed in a long, so the sum starts at
        // Decimal64Utils.ZERO and uses Decimal64Utils.add, not +. With no children it returns
        // ZERO; children with remaining 3 and 2 give 5.
        long result = Decimal64Utils.ZERO;
        for (final OutboundChildOrder child : activeChildren) {
            assert child.isActive();
            result = Decimal64Utils.add(result, child.getRemainingQuantity());
        }
        return result;
    }

    @Decimal
    public long getMaxRemainingChildrenQuantity() {
        long result = Decimal64Utils.ZERO;
        for (final OutboundChildOrder child : activeChildren) {
            assert child.isActive();
            result = Decimal64Utils.add(result, child.getMaxRemainingQuantity());
        }
        return result;
    }

    @Decimal
    public long getWorkingChildrenQuantity() {
        long result = Decimal64Utils.ZERO;
        for (final OutboundChildOrder child : activeChildren) {
            assert child.isActive();
            result = Decimal64Utils.add(result, child.getWorkingQuantity());
        }
        return result;
    }

    @Override
    public void onDeactivate() {
        if (hasActiveChildren()) {
            // The error is only logged; deactivation proceeds and the children stay in the list.
            LOG.error("Parent order %s is deactivated but it has at least one active child").with(this);
        }
    }

    @Override
    public void clear() {
        if (hasActiveChildren()) {
            LOG.error("Parent order %s is recycled but it has at least one active child").with(this);
        }
        // The parent's own state is cleared first, then the child list, so a pooled order comes
        // back with no children even when the error above was logged.
        super.clear();
        activeChildren.clear();
    }

}
