/*
 * Keeps one source's orders in two maps keyed by correlation order id: a growable map for orders
 * still working and a fixed-size map for finished ones. put routes a new order by whether it is
 * final, get looks in the active map before the inactive one, and deactivate moves an order from
 * the first map to the second. The inactive map is built with a callback that hands an order back
 * to the shared pool only when it is final. visitActive and clearAndRelease both walk the active
 * orders through one enumeration object that every call resets.
 */
package lansaren.ember.service.algorithm.v2;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.ember.service.algorithm.v2.order.Order;
import lansaren.ember.service.algorithm.v2.order.OrdersPool;
import lansaren.ember.service.oms.cache.FixedSizeCharSeqToObjectMap;
import lansaren.ember.service.oms.cache.OrdersCache;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.util.collections.CharSeqToObjMap;
import lansaren.util.collections.ElementsEnumeration;

import java.util.function.BiPredicate;

/**
 * Мапа активных и инактивных заказов.
 */
class SingleSourceOrdersCache<O extends Order> {

    private static final Log LOGGER = LogFactory.getLog(OrdersCache.class);

    private final CharSeqToObjMap<CharSequence, O> activeOrdersCache;

    /**
     * Created once from the active map and reused by every visit, so visits must not be nested: an
     * inner visit would reset the outer one's position.
     */
    private final ElementsEnumeration<O> activeOrdersEnum;


    private final FixedSizeCharSeqToObjectMap<O> inactiveOrderCache;

    private final OrdersPool<O> objectPool;

     SingleSourceOrdersCache(int initialActiveOrdersCount, int maxInactiveOrderCount, OrdersPool<O> objectPool) {
        LOGGER.trace().append("Creating order cache with MaxInactiveOrdersCacheSize: ").append(maxInactiveOrderCount).commit();
        this.activeOrdersCache = new CharSeqToObjMap<>(initialActiveOrdersCount);
        this.activeOrdersEnum = activeOrdersCache.elements();
        // The callback releases only final orders, so a non-final order passed to it stays out of
        // the pool.
        final FixedSizeCharSeqToObjectMap.OnDeleteCallback<O> itemDeleteCallback = order -> {
            if (order.isFinal()) {
                order.release(objectPool);
            }
        };
        this.inactiveOrderCache = new FixedSizeCharSeqToObjectMap<>(maxInactiveOrderCount, itemDeleteCallback);
        this.objectPool = objectPool;
    }

    O put(final O order) {
        final AsciiStringBuilder orderId = order.getCorrelationOrderId();
        // An empty or null id could not be looked up later, so it is rejected before either map is
        // touched.
        if (CharSequenceUtil.isEmptyOrNull(orderId)) {
            throw new IllegalArgumentException();
        }
        // A final order skips the active map entirely; it goes straight into the fixed-size map.
        if (order.isFinal()) {
            return inactiveOrderCache.putAndGetIfEmpty(orderId, order);
        }
        LOGGER.trace().append("Registering order: ").append(order).append(" id ").append(orderId).commit();
        // Returns whatever the active map's putAndGetIfEmpty gives back.
        return activeOrdersCache.putAndGetIfEmpty(orderId, order);
    }


    O get(final CharSequence orderId) {
        // The active map is checked first, so if both maps hold the same id, the active order is
        // returned.
        O result = activeOrdersCache.get(orderId, null);
        if (result == null) {
            result = inactiveOrderCache.get(orderId);
        }
        return result;
    }

    void deactivate(final O order) {
        assert !order.isActive();
        // The id is removed from the active map before the order is stored in the inactive one, so
        // get never finds it in both.
        activeOrdersCache.remove(order.getCorrelationOrderId());
        // insert into the fixed-size inactive cache
        inactiveOrderCache.putIfEmpty(order.getCorrelationOrderId(), order);
    }

    /**
     * Returns true as soon as the visitor accepts an active order.
     */
    <Cookie> boolean visitActive(final BiPredicate<O, Cookie> visitor, final Cookie cookie) {
        activeOrdersEnum.reset();
        while (activeOrdersEnum.hasMoreElements()) {
            final O order = activeOrdersEnum.nextElement();
            // Null elements from the enumeration are skipped, and the cookie is passed unchanged
            // to each test.
            if (order != null && visitor.test(order, cookie)) {
                return true;
            }
        }
        return false;
    }


    public void clearAndRelease() {
        // The visitor accepts no order, so every active order is visited and released.
        visitActive((order, pool) -> {
            order.release(pool);
            return false;
        }, objectPool);
        // Cleared only after the loop, because the visit walks this same map.
        activeOrdersCache.clear();
        // Cleared inactive orders pass through the delete callback, so final ones go back to the pool.
        inactiveOrderCache.clear();
    }

}
