package lansaren.ember.service.algorithm.v2.order;

/** An order this algorithm sends downstream. */
public class OutboundOrder extends Order {
}
