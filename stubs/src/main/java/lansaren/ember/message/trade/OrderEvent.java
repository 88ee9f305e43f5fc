// Small replacement for outside code: fields every order event carries; getOrderStatus() is null when none.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

public interface OrderEvent {
    @Alphanumeric long getSourceId();
    @Alphanumeric long getDestinationId();
    @Timestamp long getTimestamp();
    CharSequence getOrderId();
    CharSequence getCorrelationOrderId();
    CharSequence getEventId();
    OrderStatus getOrderStatus();
    boolean hasOrderStatus();
    OrderType getOrderType();
    boolean hasOrderType();
    TimeInForce getTimeInForce();
    @Decimal long getQuantity();
    @Decimal long getMinQuantity();
    @Decimal long getDisplayQuantity();
    @Decimal long getLimitPrice();
    @Decimal long getStopPrice();
    @Timestamp long getExpireTime();
    @Decimal long getCumulativeQuantity();
    boolean hasCumulativeQuantity();
    @Decimal long getAveragePrice();
    boolean hasAveragePrice();
    @Decimal long getRemainingQuantity();
    boolean hasRemainingQuantity();
}
