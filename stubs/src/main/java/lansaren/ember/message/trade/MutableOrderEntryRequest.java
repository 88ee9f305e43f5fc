// Small replacement for outside code: shared fields of new and replace requests.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.smd.InstrumentType;

public class MutableOrderEntryRequest extends MutableOrderRequest implements OrderEntryRequest {
    private String symbol;
    private Side side;
    private OrderType orderType;
    private InstrumentType instrumentType;
    @Decimal private long quantity;
    @Decimal private long minQuantity;
    @Decimal private long displayQuantity;
    @Decimal private long limitPrice;
    @Decimal private long stopPrice;
    private TimeInForce timeInForce;
    @Timestamp private long expireTime;
    @Alphanumeric private long exchangeId;
    private String account;
    private String traderId;

    public CharSequence getSymbol() { return symbol; }
    public void setSymbol(CharSequence v) { symbol = str(v); }
    public Side getSide() { return side; }
    public void setSide(Side v) { side = v; }
    public OrderType getOrderType() { return orderType; }
    public void setOrderType(OrderType v) { orderType = v; }
    public InstrumentType getInstrumentType() { return instrumentType; }
    public void setInstrumentType(InstrumentType v) { instrumentType = v; }
    public long getQuantity() { return quantity; }
    public void setQuantity(long v) { quantity = v; }
    public long getMinQuantity() { return minQuantity; }
    public void setMinQuantity(long v) { minQuantity = v; }
    public long getDisplayQuantity() { return displayQuantity; }
    public void setDisplayQuantity(long v) { displayQuantity = v; }
    public long getLimitPrice() { return limitPrice; }
    public void setLimitPrice(long v) { limitPrice = v; }
    public long getStopPrice() { return stopPrice; }
    public void setStopPrice(long v) { stopPrice = v; }
    public TimeInForce getTimeInForce() { return timeInForce; }
    public void setTimeInForce(TimeInForce v) { timeInForce = v; }
    public long getExpireTime() { return expireTime; }
    public void setExpireTime(long v) { expireTime = v; }
    public long getExchangeId() { return exchangeId; }
    public void setExchangeId(long v) { exchangeId = v; }
    public CharSequence getAccount() { return account; }
    public void setAccount(CharSequence v) { account = str(v); }
    public CharSequence getTraderId() { return traderId; }
    public void setTraderId(CharSequence v) { traderId = str(v); }
}
