package lansaren.ember.service.algorithm.v2.order;

/** An order a client sends to this algorithm. */
public class InboundOrder extends Order {
    /** Called once the order became final and leaves the active orders. */
    public void onDeactivate() {
    }
}
