/*
 * Hands out and takes back pooled orders, order entry requests and cancel requests, so that each
 * object is reused instead of allocated anew. Each kind has its own pool, and all three pools are
 * sized by the same expected order count. Borrowed orders are initialised on the way out. Every
 * object is cleared on the way back, before it re-enters its pool.
 */
package lansaren.ember.service.algorithm.v2.order;

import lansaren.anvil.util.Factory;
import lansaren.anvil.util.ObjectPool;

public class OrdersPoolImpl<O extends Order> implements OrdersPool<O> {
    private final ObjectPool<O>             orderObjectPool;
    private final ObjectPool<OrderEntryReq> orderReqObjectPool;
    private final ObjectPool<OrderCancelReq> cancelReqObjectPool;

    public OrdersPoolImpl(int expectedOrderCount, Factory<O> orderFactory) {
        this(expectedOrderCount, orderFactory, OrderEntryReq::new);
    }

    /**
     * The entry request factory can be swapped, for example to pool a subclass of OrderEntryReq.
     * The cancel request pool always uses the plain constructor.
     */
    public OrdersPoolImpl(int expectedOrderCount, Factory<O> orderFactory, Factory<OrderEntryReq> entryReqFactory) {
        this.orderObjectPool = new ObjectPool<>(expectedOrderCount, orderFactory);
        this.orderReqObjectPool = new ObjectPool<>(expectedOrderCount, entryReqFactory);
        this.cancelReqObjectPool = new ObjectPool<>(expectedOrderCount, OrderCancelReq::new);
    }


    @Override
    public OrderEntryReq borrowOrderEntryReq() {
        return orderReqObjectPool.borrow();
    }

    @Override
    public OrderCancelReq borrowCancelReq() {
        return cancelReqObjectPool.borrow();
    }

    @Override
    public O borrowOrder() {
        O result = orderObjectPool.borrow();
        // onInit runs on every borrow, so a reused order goes through the same initialisation step
        // as a fresh one.
        result.onInit();

        return result;
    }

    @Override
    public void release(O order) {
        // Clearing happens before release, while the caller still owns the object, because once it
        // is back in the pool it may go to the next borrower.
        order.clear();
        orderObjectPool.release(order);
    }

    @Override
    public void release(OrderEntryReq req) {
        req.clear();
        orderReqObjectPool.release(req);
    }

    @Override
    public void release(OrderCancelReq req) {
        req.clear();
        cancelReqObjectPool.release(req);
    }

    @Override
    public void clear() {
        // Delegates to each of the three pools in turn.
        orderObjectPool.clear();
        orderReqObjectPool.clear();
        cancelReqObjectPool.clear();
    }
}
