// Small replacement for outside code: fields every order event carries; getOrderStatus() is null when none.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.smd.InstrumentType;

public interface OrderEvent {
    @Alphanumeric long getSourceId();
    boolean hasSourceId();
    @Alphanumeric long getDestinationId();
    boolean hasDestinationId();
    @Timestamp long getTimestamp();
    boolean hasTimestamp();
    CharSequence getOrderId();
    boolean hasOrderId();
    CharSequence getCorrelationOrderId();
    boolean hasCorrelationOrderId();
    CharSequence getEventId();
    boolean hasEventId();
    OrderStatus getOrderStatus();
    boolean hasOrderStatus();
    CharSequence getSymbol();
    boolean hasSymbol();
    Side getSide();
    boolean hasSide();
    OrderType getOrderType();
    boolean hasOrderType();
    InstrumentType getInstrumentType();
    boolean hasInstrumentType();
    TimeInForce getTimeInForce();
    boolean hasTimeInForce();
    @Decimal long getQuantity();
    boolean hasQuantity();
    @Decimal long getMinQuantity();
    boolean hasMinQuantity();
    @Decimal long getDisplayQuantity();
    boolean hasDisplayQuantity();
    @Decimal long getLimitPrice();
    boolean hasLimitPrice();
    @Decimal long getStopPrice();
    boolean hasStopPrice();
    @Timestamp long getExpireTime();
    boolean hasExpireTime();
    @Decimal long getCumulativeQuantity();
    boolean hasCumulativeQuantity();
    @Decimal long getAveragePrice();
    boolean hasAveragePrice();
    @Decimal long getRemainingQuantity();
    boolean hasRemainingQuantity();
    @Alphanumeric long getExchangeId();
    boolean hasExchangeId();
    CharSequence getAccount();
    boolean hasAccount();
    CharSequence getTraderId();
    boolean hasTraderId();
}
