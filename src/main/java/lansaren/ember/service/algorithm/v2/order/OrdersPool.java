/*
 * Declares borrow and release calls for orders and for their entry and cancel request records,
 * plus clear.
 */
package lansaren.ember.service.algorithm.v2.order;

/** Pools orders and their request records. */
public interface OrdersPool<O extends Order> {
    OrderEntryReq borrowOrderEntryReq();

    OrderCancelReq borrowCancelReq();

    O borrowOrder();

    void release(O order);

    void release(OrderEntryReq request);

    void release(OrderCancelReq request);

    void clear();
}
