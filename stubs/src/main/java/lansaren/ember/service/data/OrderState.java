// Small replacement for outside code: the life-cycle state of an order.
package lansaren.ember.service.data;

public enum OrderState {
    UNACKNOWLEDGED, ACKNOWLEDGED, OPEN, OPEN_PARTIALLY_FILLED, REJECTED, CANCELLED, COMPLETELY_FILLED;

    public boolean isFinal() {
        return this == REJECTED || this == CANCELLED || this == COMPLETELY_FILLED;
    }
}
