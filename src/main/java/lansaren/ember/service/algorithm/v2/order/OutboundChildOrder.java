package lansaren.ember.service.algorithm.v2.order;

/** An outbound order working on behalf of an inbound parent order (set by InboundParentOrder). */
public class OutboundChildOrder extends OutboundOrder {
    InboundParentOrder parent;

    public InboundParentOrder getParent() {
        return parent;
    }

    @Override
    public void clear() {
        super.clear();
        parent = null;
    }
}
