package lansaren.ember.service.algorithm;

import lansaren.ember.service.data.Order;

import javax.annotation.Nullable;

/**
 * An order the algorithm sends on behalf of a parent. AlgoOrder.addActiveChild sets the parent link.
 */
public class ChildOrder<Parent extends AlgoOrder> extends Order {
    @Nullable
    Parent parent;

    @Nullable
    public Parent getParent() {
        return parent;
    }
}
