// Small replacement for outside code: fields of a new or replacing order.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.smd.InstrumentType;

public interface OrderEntryRequest extends OrderRequest {
    CharSequence getSymbol();
    Side getSide();
    OrderType getOrderType();
    InstrumentType getInstrumentType();
    @Decimal long getQuantity();
    @Decimal long getMinQuantity();
    @Decimal long getDisplayQuantity();
    @Decimal long getLimitPrice();
    @Decimal long getStopPrice();
    TimeInForce getTimeInForce();
    @Timestamp long getExpireTime();
    @Alphanumeric long getExchangeId();
    CharSequence getAccount();
    CharSequence getTraderId();
}
