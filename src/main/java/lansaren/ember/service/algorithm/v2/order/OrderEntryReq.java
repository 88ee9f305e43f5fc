/*
 * Holds one order entry request, either a submit or a replace, as a reusable, mutable record.
 * copyFrom fills it from a new request, a replace request or an order status event, and appendTo
 * writes it to a log entry as a JSON-like object. Records can be chained in both directions
 * through next and previous, which only callers set. A non-null previous makes the record a
 * replace. clear unlinks the record and empties its order id so that it can be taken up again.
 */
package lansaren.ember.service.algorithm.v2.order;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.gflog.AppendableEntry;
import lansaren.gflog.Loggable;

@SuppressWarnings("UnusedReturnValue")
public class OrderEntryReq implements Loggable {
    /**
     * @see #previous
     */
    public enum ReqType {
        SubmitRequest,
        ReplaceRequest
    }

    /**
     * No copyFrom touches the links; only setNext, setPrevious and clear change them.
     */
    private OrderEntryReq   next;
    private OrderEntryReq   previous; // null for submit

    /**
     * The id is copied into this owned builder (initial capacity 32) rather than kept as a
     * reference to the source message's sequence.
     */
    private final AsciiStringBuilder orderId = new AsciiStringBuilder(32);

    /**
     * Long.MIN_VALUE marks an unset timestamp, but appendTo writes this field in every case.
     */
    @Timestamp
    private long           timestamp = Long.MIN_VALUE;
    /**
     * Decimal64 values are kept as raw long bits and start as Decimal64Utils.NULL, the library's
     * marker for no value.
     */
    @Decimal private long   quantity = Decimal64Utils.NULL;
    @Decimal private long   displayQuantity = Decimal64Utils.NULL;
    @Decimal private long   minQuantity = Decimal64Utils.NULL;
    @Decimal private long   limitPrice = Decimal64Utils.NULL;
    @Decimal private long   stopPrice = Decimal64Utils.NULL;
    private TimeInForce    timeInForce;
    @Timestamp
    private long           expireTime = Long.MIN_VALUE;

    public OrderEntryReq() {
    }

    /**
     * @see #previous
     */
    public ReqType getRequestType () {
        // Example: a record whose previous points at the original submit reports ReplaceRequest.
        // After clear resets previous, the same record reports SubmitRequest until it is linked
        // again.
        return previous == null ? ReqType.SubmitRequest : ReqType.ReplaceRequest;
    }

    public AsciiStringBuilder getOrderId() {
        // An empty builder is reported as null, so a record that was just cleared, or that never
        // had an id copied in, has no order id.
        return orderId.isEmpty() ? null : orderId;
    }

    public void setOrderId(CharSequence orderId) {
        // Copies the characters into the owned builder, so later changes to the caller's sequence
        // do not reach this record.
        CharSequenceUtil.copy(orderId, this.orderId);
    }

    public void setQuantity(@Decimal long quantity) {
        this.quantity = quantity;
    }

    @Decimal
    public long getQuantity() {
        return quantity;
    }

    @Decimal
    public long getDisplayQuantity() {
        return displayQuantity;
    }

    @Decimal
    public long getMinQuantity() {
        return minQuantity;
    }

    @Decimal
    public long getLimitPrice() {
        return limitPrice;
    }

    @Decimal
    public long getStopPrice() {
        return stopPrice;
    }

    public TimeInForce getTimeInForce() {
        return timeInForce;
    }

    @Timestamp
    public long   getExpireTime() {
        return expireTime;
    }

    @Timestamp
    public long   getTimestamp() {
        return timestamp;
    }

    public OrderEntryReq getNext() {
        return next;
    }

    public void setNext(OrderEntryReq next) {
        this.next = next;
    }

    public OrderEntryReq getPrevious() {
        return previous;
    }

    public void setPrevious(OrderEntryReq previous) {
        this.previous = previous;
    }

    public OrderEntryReq copyFrom(OrderNewRequest request, Order order) {
        copyFrom((OrderEntryRequest) request, order);
        return this;
    }

    public OrderEntryReq copyFrom(OrderReplaceRequest request, Order order) {
        copyFrom((OrderEntryRequest)request, order);
        return this;
    }

    /**
     * Both public overloads go through this one method via their shared OrderEntryRequest type, so
     * new and replace requests fill exactly the same fields.
     */
    protected OrderEntryReq copyFrom(OrderEntryRequest request, Order order) {
        this.timestamp = request.getTimestamp();

        this.quantity = request.getQuantity();
        this.displayQuantity = request.getDisplayQuantity();
        this.minQuantity = request.getMinQuantity();
        this.limitPrice = request.getLimitPrice();
        this.stopPrice = request.getStopPrice();

        this.timeInForce = request.getTimeInForce();

        setOrderId(request.getOrderId());

        this.expireTime = request.getExpireTime();

        return this;
    }

    /**
     * Fills the same set of fields as the request copy, read from a status event instead of a
     * request.
     */
    public OrderEntryReq copyFrom(OrderStatusEvent event, Order order) {
        this.timestamp = event.getTimestamp();

        this.quantity = event.getQuantity();
        this.displayQuantity = event.getDisplayQuantity();
        this.minQuantity = event.getMinQuantity();
        this.limitPrice = event.getLimitPrice();
        this.stopPrice = event.getStopPrice();

        this.timeInForce = event.getTimeInForce();

        setOrderId(event.getOrderId());

        this.expireTime = event.getExpireTime();

        return this;
    }

    /**
     * Only unlinks the record and empties the id. The decimal, time-in-force and timestamp fields
     * keep their last values, and every copyFrom overwrites all of them.
     */
    public void clear() {
        next = null;
        previous = null;
        orderId.clear();
    }

    @Override
    public void appendTo(AppendableEntry entry) {
        // Output is a JSON-like object in which every value, numbers included, is written inside
        // double quotes.
        entry.append("{\"type\":\"").append(getRequestType()).append('\"');
        entry.append(", \"orderId\":");                         entry.append('\"').append(getOrderId()).append('\"');
        entry.append(", \"timestamp\":");                       entry.append('\"').appendTimestamp(getTimestamp()).append('\"');
        // Decimal fields that are NaN are left out rather than printed. For example, a quantity of
        // 100 with a NaN limit price yields a quantity key but no limitPrice key.
        if (!Decimal64Utils.isNaN(quantity)) {
            entry.append(", \"quantity\":");                    entry.append('\"').appendDecimal64(quantity).append('\"');
        }
        if (!Decimal64Utils.isNaN(displayQuantity)) {
            entry.append(", \"displayQuantity\":");             entry.append('\"').appendDecimal64(displayQuantity).append('\"');
        }
        if (!Decimal64Utils.isNaN(minQuantity)) {
            entry.append(", \"minQuantity\":");                 entry.append('\"').appendDecimal64(minQuantity).append('\"');
        }
        if (!Decimal64Utils.isNaN(limitPrice)) {
            entry.append(", \"limitPrice\":");                  entry.append('\"').appendDecimal64(limitPrice).append('\"');
        }
        if (!Decimal64Utils.isNaN(stopPrice)) {
            entry.append(", \"stopPrice\":");                   entry.append('\"').appendDecimal64(stopPrice).append('\"');
        }
        // Time in force is written every time, with no check for an unset value.
        entry.append(", \"timeInForce\":");                     entry.append('\"').append(timeInForce).append('\"');
        // expireTime is optional: Long.MIN_VALUE means none, and in that case the key is left out
        // entirely.
        if (getExpireTime() != Long.MIN_VALUE) {
            entry.append(", \"expireTime\":\"").appendTimestamp(getExpireTime()).append('\"');
        }
        entry.append('}');
    }
}
