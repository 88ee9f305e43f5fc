// Small replacement for outside code: fields of a new or replacing order.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.smd.InstrumentType;

public interface OrderEntryRequest extends OrderRequest {
    CharSequence getSymbol();
    boolean hasSymbol();
    Side getSide();
    boolean hasSide();
    OrderType getOrderType();
    boolean hasOrderType();
    InstrumentType getInstrumentType();
    boolean hasInstrumentType();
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
    TimeInForce getTimeInForce();
    boolean hasTimeInForce();
    @Timestamp long getExpireTime();
    boolean hasExpireTime();
    @Alphanumeric long getExchangeId();
    boolean hasExchangeId();
    CharSequence getAccount();
    boolean hasAccount();
    CharSequence getTraderId();
    boolean hasTraderId();
}
