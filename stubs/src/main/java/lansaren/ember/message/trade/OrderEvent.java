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
    @Timestamp long getTimestamp();
    boolean hasTimestamp();
    CharSequence getOrderId();
    boolean hasOrderId();
    CharSequence getCorrelationOrderId();
    CharSequence getEventId();
    OrderStatus getOrderStatus();
    boolean hasOrderStatus();
    CharSequence getSymbol();
    Side getSide();
    OrderType getOrderType();
    boolean hasOrderType();
    InstrumentType getInstrumentType();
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
    @Alphanumeric long getExchangeId();
    CharSequence getAccount();
    CharSequence getTraderId();
}
