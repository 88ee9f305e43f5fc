// Small replacement for outside code: shared fields of all order events.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.MessageBase;
import lansaren.ember.message.smd.InstrumentType;

public abstract class MutableOrderEvent extends MessageBase implements OrderEvent {
    @Alphanumeric private long sourceId;
    @Alphanumeric private long destinationId;
    @Timestamp private long timestamp;
    private String orderId;
    private String correlationOrderId;
    private String eventId;
    private OrderStatus orderStatus;
    private String symbol;
    private Side side;
    private OrderType orderType;
    private InstrumentType instrumentType;
    private TimeInForce timeInForce;
    @Decimal private long quantity;
    @Decimal private long minQuantity;
    @Decimal private long displayQuantity;
    @Decimal private long limitPrice;
    @Decimal private long stopPrice;
    @Timestamp private long expireTime;
    @Decimal private long cumulativeQuantity;
    @Decimal private long averagePrice;
    @Decimal private long remainingQuantity;
    @Alphanumeric private long exchangeId;
    private String account;
    private String traderId;
    private String reason;
    private String requestId;
    private String originalOrderId;
    @Decimal private long tradePrice;
    @Decimal private long tradeQuantity;
    @Decimal private long commission;
    private boolean orderUnknown;

    public long getSourceId() { return sourceId; }
    public void setSourceId(long v) { sourceId = v; }
    public long getDestinationId() { return destinationId; }
    public void setDestinationId(long v) { destinationId = v; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long v) { timestamp = v; }
    public CharSequence getOrderId() { return orderId; }
    public void setOrderId(CharSequence v) { orderId = str(v); }
    public CharSequence getCorrelationOrderId() { return correlationOrderId; }
    public void setCorrelationOrderId(CharSequence v) { correlationOrderId = str(v); }
    public CharSequence getEventId() { return eventId; }
    public void setEventId(CharSequence v) { eventId = str(v); }
    public OrderStatus getOrderStatus() { return orderStatus; }
    public boolean hasOrderStatus() { return orderStatus != null; }
    public void setOrderStatus(OrderStatus v) { orderStatus = v; }
    public void setSymbol(CharSequence v) { symbol = str(v); }
    public void setSide(Side v) { side = v; }
    public OrderType getOrderType() { return orderType; }
    public boolean hasOrderType() { return orderType != null; }
    public void setOrderType(OrderType v) { orderType = v; }
    public void setInstrumentType(InstrumentType v) { instrumentType = v; }
    public TimeInForce getTimeInForce() { return timeInForce; }
    public void setTimeInForce(TimeInForce v) { timeInForce = v; }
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
    public long getExpireTime() { return expireTime; }
    public void setExpireTime(long v) { expireTime = v; }
    public long getCumulativeQuantity() { return cumulativeQuantity; }
    public boolean hasCumulativeQuantity() { return !Decimal64Utils.isNull(cumulativeQuantity); }
    public void setCumulativeQuantity(long v) { cumulativeQuantity = v; }
    public long getAveragePrice() { return averagePrice; }
    public boolean hasAveragePrice() { return !Decimal64Utils.isNull(averagePrice); }
    public void setAveragePrice(long v) { averagePrice = v; }
    public long getRemainingQuantity() { return remainingQuantity; }
    public boolean hasRemainingQuantity() { return !Decimal64Utils.isNull(remainingQuantity); }
    public void setRemainingQuantity(long v) { remainingQuantity = v; }
    public void setExchangeId(long v) { exchangeId = v; }
    public void setAccount(CharSequence v) { account = str(v); }
    public void setTraderId(CharSequence v) { traderId = str(v); }
    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence v) { reason = str(v); }
    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence v) { requestId = str(v); }
    public CharSequence getOriginalOrderId() { return originalOrderId; }
    public void setOriginalOrderId(CharSequence v) { originalOrderId = str(v); }
    public long getTradePrice() { return tradePrice; }
    public boolean hasTradePrice() { return !Decimal64Utils.isNull(tradePrice); }
    public void setTradePrice(long v) { tradePrice = v; }
    public long getTradeQuantity() { return tradeQuantity; }
    public boolean hasTradeQuantity() { return !Decimal64Utils.isNull(tradeQuantity); }
    public void setTradeQuantity(long v) { tradeQuantity = v; }
    public long getCommission() { return commission; }
    public void setCommission(long v) { commission = v; }
    public boolean isOrderUnknown() { return orderUnknown; }
    public void setOrderUnknown(boolean v) { orderUnknown = v; }
}
