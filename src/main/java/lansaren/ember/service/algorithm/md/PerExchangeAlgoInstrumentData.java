/*
 * Holds one exchange's trading limits and fees for an instrument: tick size, minimum order size
 * and notional, size and price precision, contract multiplier, taker and maker commission rates,
 * and exchange status. Values arrive in two ways. Loaders such as PerExchangeMarketDataProcessor
 * call the setters directly. update(InstrumentUpdate) reads the tick and a list of string
 * key/value attributes and sends each recognised key to the matching setter. Both ways share one
 * fee-schedule flag: once either fee-schedule setter has run, commission attributes are ignored,
 * and the plain commission setters assert that it is not set.
 */
package lansaren.ember.service.algorithm.md;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceParser;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.timebase.api.messages.service.ExchangeStatus;
import lansaren.util.collections.generated.ObjectList;

import javax.annotation.Nullable;

public class PerExchangeAlgoInstrumentData extends AbstractInstrumentUpdateHandler implements PerExchangeInstrumentData {
    @Alphanumeric
    private long                    exchangeId;
    @Decimal
    private long                    tickSize = Decimal64Utils.ZERO;
    @Decimal private long minOrderSize = Decimal64Utils.ZERO;
    @Decimal
    private long                    minNotionalValue = Decimal64Utils.ZERO;
    @Alphanumeric
    private long                    minNotionalCurrency = Long.MIN_VALUE;
    /**
     * Defaults to true; the minNotionalApplyToMarket attribute keeps it true only when its value
     * parses to the integer 1.
     */
    private boolean                 minNotionalApplyToMarket = true;
    @Decimal private long multiplier = Decimal64Utils.ONE;
    /**
     * Becomes true only when the encoded orderSizeCurrency attribute, or the central master's
     * order size currency, equals the term currency.
     */
    private boolean                 minOrderSizeInTermCurrency = false;
    /**
     * One flag covers both taker and maker rates. It is set by either fee-schedule setter and
     * never cleared in this class, so a taker schedule alone also makes update skip
     * makerCommission attributes.
     */
    private boolean                 isFeeScheduleCommissionInUse; // fees update from exchange fees provider has high priority vs fees set on instrument creation
    @Decimal
    private long                    takerCommission = Decimal64Utils.ZERO; // per 100%
    @Decimal
    private long                    makerCommission = Decimal64Utils.ZERO; // per 100%

    /**
     * NULL means no precision is known; the setters accept only NULL or a positive value.
     */
    @Decimal private long orderSizePrecision = Decimal64Utils.NULL;
    @Decimal private long orderPricePrecision = Decimal64Utils.NULL;

    @Nullable
    private ExchangeStatus exchangeStatus;

    public PerExchangeAlgoInstrumentData(@Alphanumeric long exchangeId) {
        // Checked only when assertions are enabled; Long.MIN_VALUE is refused as an exchange id.
        assert exchangeId != Long.MIN_VALUE;
        setExchangeId(exchangeId);
    }

    @Override
    @Alphanumeric
    public long getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(@Alphanumeric long exchangeId) {
        this.exchangeId = exchangeId;
    }

    @Override
    @Decimal
    public long getMinOrderSize() {
        return minOrderSize;
    }

    @Override
    public void setMinOrderSize(@Decimal long minOrderSize) {
        this.minOrderSize = minOrderSize;
    }

    @Override
    public boolean isMinOrderSizeInTermCurrency() {
        return minOrderSizeInTermCurrency;
    }

    @Override
    public void setMinOrderSizeInTermCurrency(boolean minOrderSizeInTermCurrency) {
        this.minOrderSizeInTermCurrency = minOrderSizeInTermCurrency;
    }

    @Override
    @Decimal
    public long getMinNotionalValue() {
        return minNotionalValue;
    }

    @Override
    public void setMinNotionalValue(@Decimal long minNotionalValue) {
        this.minNotionalValue = minNotionalValue;
    }

    @Override
    @Alphanumeric
    public long getMinNotionalCurrency() {
        return this.minNotionalCurrency;
    }

    @Override
    public void setMinNotionalCurrency(@Alphanumeric long currency) {
        this.minNotionalCurrency = currency;
    }

    @Override
    public boolean isMinNotionalApplyToMarket() {
        return this.minNotionalApplyToMarket;
    }

    @Override
    public void setMinNotionalApplyToMarket(boolean val) {
        this.minNotionalApplyToMarket = val;
    }

    @Override
    @Decimal
    public long getMultiplier() {
        return multiplier;
    }

    @Override
    public void setMultiplier(@Decimal long multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    @Decimal
    public long getTickSize() {
        return tickSize;
    }

    @Override
    public void setTickSize(@Decimal long tickSize) {
        // NULL passes and any positive value passes; zero or a negative tick throws. Because
        // update calls this first, a non-positive instrument tick aborts update before any
        // attribute is read.
        if (!Decimal64Utils.isNull(tickSize) && !Decimal64Utils.isPositive(tickSize)) throw new IllegalArgumentException("Tick size must be positive or null");
        this.tickSize = tickSize;
    }

    @Override
    @Decimal
    public long getOrderSizePrecision() {
        return orderSizePrecision;
    }

    @Override
    public void setOrderSizePrecision(@Decimal long orderSizePrecision) {
        if (!Decimal64Utils.isNull(orderSizePrecision) && !Decimal64Utils.isPositive(orderSizePrecision)) throw new IllegalArgumentException("Order size precision must be positive or null");
        this.orderSizePrecision = orderSizePrecision;
    }

    @Override
    @Decimal
    public long getOrderPricePrecision() {
        return orderPricePrecision;
    }

    @Override
    public void setOrderPricePrecision(@Decimal long orderPricePrecision) {
        if (!Decimal64Utils.isNull(orderPricePrecision) && !Decimal64Utils.isPositive(orderPricePrecision)) throw new IllegalArgumentException("Order price precision must be positive or null");
        this.orderPricePrecision = orderPricePrecision;
    }

    @Override
    @Decimal
    public long getTakerCommission() {
        return takerCommission;
    }

    @Override
    public void setTakerCommission(@Decimal long takerCommission) {
        // Takes effect only with assertions enabled. update reads the flag before calling this, so
        // the attribute path never trips it; a direct caller must not call this after a
        // fee-schedule setter.
        assert(!isFeeScheduleCommissionInUse);
        this.takerCommission = takerCommission;
    }

    @Override
    public void setTakerFeeSchedule(@Decimal long takerCommission) {
        // Sets the flag before storing the rate, so later commission attributes in update leave
        // this value in place.
        this.isFeeScheduleCommissionInUse = true;
        this.takerCommission = takerCommission;
    }

    @Override
    @Decimal
    public long getMakerCommission() {
        return makerCommission;
    }

    @Override
    public void setMakerCommission(@Decimal long makerCommission) {
        assert(!isFeeScheduleCommissionInUse);
        this.makerCommission = makerCommission;
    }

    @Override
    public void setMakerFeeSchedule(@Decimal long makerCommission) {
        this.isFeeScheduleCommissionInUse = true;
        this.makerCommission = makerCommission;
    }

    @Override
    @Nullable
    public ExchangeStatus getExchangeStatus() {
        return exchangeStatus;
    }

    public void setExchangeStatus(@Nullable ExchangeStatus exchangeStatus) {
        this.exchangeStatus = exchangeStatus;
    }

    @Override
    protected void update(InstrumentUpdate instrument) {
        if (instrument.hasTick()) {
            setTickSize(instrument.getTick());
        }

        ObjectList<InstrumentAttribute> attributes = instrument.getAttributes();

        if (attributes != null) {
            for (int i = 0, size = attributes.size(); i < size; i++) {
                InstrumentAttribute attribute = attributes.get(i);

                CharSequence key = attribute.getKey();
                CharSequence value = attribute.getValue();

                // Attributes with a null key, or with a null or empty value, are skipped without
                // changing any field.
                if (key == null || CharSequenceUtil.isEmptyOrNull(value))
                    continue;

                if (CharSequenceUtil.equals ("minOrderSize", key)) {
                    // An unparseable value becomes ZERO instead of throwing.
                    setMinOrderSize(Decimal64Utils.tryParse(value, Decimal64Utils.ZERO));

                } else if (CharSequenceUtil.equals ("orderSizeCurrency", key)) {
                    long minOrderSizeCurrency = AlphanumericCodec.encode(value);
                    // Writes the field directly, not through the setter. A currency that differs
                    // from the instrument's currency simply yields false.
                    minOrderSizeInTermCurrency = instrument.getCurrency() == minOrderSizeCurrency;

                } else if (CharSequenceUtil.equals("orderSizePrecision", key)) {
                    int precision = CharSequenceParser.parseInt(value);
                    // Turns a digit count into a step of 1×10^-precision: "4" gives 0.0001 and "0"
                    // gives 1. A negative count such as "-2" gives 100, so the result is always
                    // positive and passes the setter's check.
                    setOrderSizePrecision(Decimal64Utils.fromFixedPoint(1, precision));

                } else if (CharSequenceUtil.equals("orderPricePrecision", key)) {
                    int precision = CharSequenceParser.parseInt(value);
                    setOrderPricePrecision(Decimal64Utils.fromFixedPoint(1, precision));

                } else if (CharSequenceUtil.equals("minNotional", key)) {
                    setMinNotionalValue(Decimal64Utils.tryParse(value, Decimal64Utils.ZERO));

                } else if (CharSequenceUtil.equals("minNotionalCurrency", key)) {
                    setMinNotionalCurrency(AlphanumericCodec.encode(value));

                } else if (CharSequenceUtil.equals("minNotionalApplyToMarket", key)) {
                    // "1" gives true; any other integer, including "0" or "2", gives false.
                    setMinNotionalApplyToMarket(CharSequenceParser.parseInt(value) == 1);

                } else if (CharSequenceUtil.equals("multiplier", key)) {
                    // Unlike the other numeric keys, an unparseable multiplier falls back to ONE.
                    setMultiplier(Decimal64Utils.tryParse(value, Decimal64Utils.ONE));

                } else if (CharSequenceUtil.equals ("takerCommission", key)) {
                    // fees update from exchange fees provider has high priority vs fees set on instrument creation
                    if (!isFeeScheduleCommissionInUse) {
                        // A value of "0.1" parses to 0.1 and is divided by 100 to store 0.001.
                        // Unparseable text stores zero.
                        long commissionRate = Decimal64Utils.tryParse(value, Decimal64Utils.ZERO);
                        // commission rates are set in % (e.g. 0.1%), but here they're stored as per 1 (e.g. 0.001)
                        setTakerCommission(Decimal64Utils.divideByInteger(commissionRate, 100));
                    }
                } else if (CharSequenceUtil.equals ("makerCommission", key)) {
                    // fees update from exchange fees provider has high priority vs fees set on instrument creation
                    if (!isFeeScheduleCommissionInUse) {
                        // Same conversion as the taker rate: "0.2" is stored as 0.002.
                        long commissionRate = Decimal64Utils.tryParse(value, Decimal64Utils.ZERO);
                        // commission rates are set in % (e.g. 0.1%), but here they're stored as per 1 (e.g. 0.001)
                        setMakerCommission(Decimal64Utils.divideByInteger(commissionRate, 100));
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        // Prints the encoded exchange id and five numeric fields. Notional limits, multiplier,
        // maker commission and status are left out.
        AsciiStringBuilder result = new AsciiStringBuilder();
        result.appendAlphanumeric(exchangeId);
        result.append(" minOrderSize:").appendDecimal64(minOrderSize);
        result.append(" orderSizePrecision:").appendDecimal64(orderSizePrecision);
        result.append(" orderPricePrecision:").appendDecimal64(orderPricePrecision);
        result.append(" tickSize:").appendDecimal64(tickSize);
        result.append(" takerCommission:").appendDecimal64(takerCommission);
        return result.toString();
    }
}
