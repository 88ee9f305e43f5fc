/*
 * Keeps a parent order's list of active child orders and sums their remaining, maximum remaining
 * and working quantities as Decimal64 values. Children join through addActiveChild, which also
 * sets their parent link, and leave through removeActiveChild once final. Deactivation and clear
 * both log an error if children remain, and clear empties the list after the base clear.
 */
package lansaren.ember.service.algorithm;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.service.data.Order;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the basic {@link Order} with tracking of active child orders.
 */
public class AlgoOrder extends Order {

    public static final Log                 LOG = LogFactory.getLog(Order.class);

    /**
     * Insertion order is kept and duplicate adds are not checked: a child added twice counts twice
     * in every sum, and remove drops one entry.
     */
    private final List<ChildOrder>          activeChildren = new ArrayList<>(8);

    public boolean                          hasActiveChildren() {
        return !activeChildren.isEmpty();
    }

    /**
     * Returns the list itself, so changes made through it change the sums and the active checks.
     */
    public List<ChildOrder>                 getActiveChildren() {
        return activeChildren;
    }

    public void                             addActiveChild(ChildOrder child) {
        // Asserts here and below only run with assertions enabled.
        assert child.isActive();

        activeChildren.add(child);
        child.parent = this;
    }

    public void                             removeActiveChild(ChildOrder child) {
        assert child.isFinal();

        // Removal uses equals; a child that is not in the list leaves it unchanged.
        activeChildren.remove(child);
    }

    public boolean                          hasActiveChild(ChildOrder<?> child) {
        return activeChildren.contains(child);
    }

    @Decimal
    public long                             getRemainingChildrenQuantity() {
        // Starts at Decimal64 zero, so an empty list gives zero; children with remaining
        // quantities 100 and 50 give 150.
        long result = Decimal64Utils.ZERO;
        
        for (int i = 0; i < activeChildren.size(); i++) {
            ChildOrder child = activeChildren.get(i);
            
            assert child.isActive();
            result = Decimal64Utils.add(result, child.getRemainingQuantity());
        }

        return result;
    }

    @Decimal
    public long                             getMaxRemainingChildrenQuantity() {
        long result = Decimal64Utils.ZERO;

        for (int i = 0; i < activeChildren.size(); i++) {
            ChildOrder child = activeChildren.get(i);

            assert child.isActive();
            result = Decimal64Utils.add(result, child.getMaxRemainingQuantity());
        }

        return result;
    }

    @Decimal
    public long                             getMaxRemainingChildrenQuantity(ChildOrder<?> exclude) {
        // The excluded child is skipped by reference identity; a null exclude skips nothing,
        // giving the same result as the overload without a parameter.
        long result = Decimal64Utils.ZERO;

        for (int i = 0; i < activeChildren.size(); i++) {
            ChildOrder child = activeChildren.get(i);

            if (child != exclude) {
                assert child.isActive();
                result = Decimal64Utils.add(result, child.getMaxRemainingQuantity());
            }
        }

        return result;
    }

    @Decimal
    public long                             getWorkingChildrenQuantity() {
        long result = Decimal64Utils.ZERO;

        for (int i = 0; i < activeChildren.size(); i++) {
            ChildOrder child = activeChildren.get(i);

            assert child.isActive();
            result = Decimal64Utils.add(result, child.getWorkingQuantity());
        }

        return result;
    }

    public void                             onDeactivate(OrderEvent finalEvent) {
        if (hasActiveChildren()) {
            // Only logs; the list is left intact.
            LOG.error("Parent order %s is deactivated but it has at least one active child").with(this);
        }
    }
    
    @Override
    public void                             clear() {
        if (hasActiveChildren()) {
            LOG.error("Parent order %s is recycled but it has at least one active child").with(this);
        }

        super.clear();
        // Emptied after super.clear, so the error check above still sees the children.
        activeChildren.clear();
    }
}
