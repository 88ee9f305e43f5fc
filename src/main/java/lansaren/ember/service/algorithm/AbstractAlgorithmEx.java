/*
 * Adds a classifier that decides whether a child order's cancel, reject, cancel-reject or
 * replace-reject can be recovered from, with one overload per event type. The classifier is built
 * once per instance by createRejectClassifier, which subclasses override. By default, only cancels
 * of IOC or FOK children, and cancel or replace rejects in the states checked below, count as
 * recoverable.
 */
package lansaren.ember.service.algorithm;

import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.service.algorithm.md.InstrumentData;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;

public abstract class AbstractAlgorithmEx<Parent extends AlgoOrder, Instrument extends InstrumentData>
        extends AbstractAlgorithm<Parent, Instrument> {

    public AbstractAlgorithmEx(AlgorithmContext context, OrdersCacheSettings orderCacheSettings) {
        super(context, orderCacheSettings);
    }

    /**
     * Field initializers run after AbstractAlgorithm's constructor, so an overriding
     * createRejectClassifier sees superclass state but not fields declared in the subclass.
     */
    protected final CancelOrRejectClassifier<Parent> rejectClassifier = createRejectClassifier();

    /**
     * Override this method to introduce custom logic to decide whether cancel or rejection
     * is recoverable. By default cancel of IOC or FOK order is considered recoverable.
     */
    protected CancelOrRejectClassifier<Parent> createRejectClassifier() {
        return new CancelOrRejectClassifier<Parent>() {
            @Override
            public boolean isRecoverable(ChildOrder<Parent> order, OrderCancelEvent rejectEvent) {
                TimeInForce tif = order.getWorkingOrder().getTimeInForce();

                // The time in force comes from the child's working order; any other value, GTC for
                // example, makes the cancel unrecoverable.
                return tif == TimeInForce.IMMEDIATE_OR_CANCEL || tif == TimeInForce.FILL_OR_KILL;
            }

            @Override
            public boolean isRecoverable(ChildOrder<Parent> order, OrderRejectEvent rejectEvent) {
                // New-order rejects are never recoverable by default.
                return false;
            }

            @Override
            public boolean isRecoverable(ChildOrder<Parent> order, OrderCancelRejectEvent rejectEvent) {
                // A cancel reject is recoverable only while the child is still unacknowledged.
                return order.getState() == OrderState.UNACKNOWLEDGED;
            }

            @Override
            public boolean isRecoverable(ChildOrder<Parent> order, OrderReplaceRejectEvent rejectEvent) {
                // A replace reject is also recoverable once the child is already final.
                return order.getState() == OrderState.UNACKNOWLEDGED || order.isFinal();
            }
        };
    }

    /**
     * The overload is chosen by the static type of the event the caller passes.
     */
    public interface CancelOrRejectClassifier<Parent extends AlgoOrder> {
        boolean isRecoverable(ChildOrder<Parent> order, OrderCancelEvent rejectEvent);
        boolean isRecoverable(ChildOrder<Parent> order, OrderRejectEvent rejectEvent);
        boolean isRecoverable(ChildOrder<Parent> order, OrderCancelRejectEvent rejectEvent);
        boolean isRecoverable(ChildOrder<Parent> order, OrderReplaceRejectEvent rejectEvent);
    }
}
