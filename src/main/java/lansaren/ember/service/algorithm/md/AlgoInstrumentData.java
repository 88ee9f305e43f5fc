/*
 * Stores an instrument's trading limits, precisions, currencies and fee rates, filled from
 * instrument update messages. Every typed update goes through update, which reads the tick and
 * currency fields and then parses known keys from the attribute list; currency updates also record
 * the base currency. Unset values stay Decimal64 NULL, or Long.MIN_VALUE for currencies, while the
 * minimum size defaults to zero. Market messages are ignored.
 */
package lansaren.ember.service.algorithm.md;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.CharSequenceParser;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.service.algorithm.util.RoundingTools;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.util.collections.generated.ObjectList;

public class AlgoInstrumentData extends AbstractInstrumentData {

    /**
     * The instrument's tick size. Null value means not set.
     */
    @Decimal
    private long tickSize = Decimal64Utils.NULL;

    /**
     * Indicates the minimal acceptable quantity for this instrument. Default value is zero.
     */
    @Decimal
    private long minOrderSize = Decimal64Utils.ZERO;

    /**
     * Indicates that minOrderSize is measured in term currency
     */
    private boolean isMinOrderSizeInTermCurrency;

    /**
     * The quantity step, for example 0.001 after an orderSizePrecision attribute of 3; it stays
     * NULL until that attribute arrives.
     */
    @Decimal
    private long orderSizePrecision = Decimal64Utils.NULL;

    /**
     * The price step, derived the same way from orderPricePrecision.
     */
    @Decimal
    private long orderPricePrecision = Decimal64Utils.NULL;

    /**
     * Long.MIN_VALUE marks both currencies as unset.
     */
    @Alphanumeric
    private long termCurrency = Long.MIN_VALUE;

    @Alphanumeric
    private long baseCurrency = Long.MIN_VALUE;

    /**
     * Both fees are fractions rather than percents, because update divides the attribute value by
     * 100.
     */
    @Decimal
    private long takerFee = Decimal64Utils.NULL;

    @Decimal
    private long makerFee = Decimal64Utils.NULL;

    public AlgoInstrumentData(CharSequence symbol, InstrumentType instrumentType) {
        super(symbol, instrumentType);
    }

    @Decimal
    public long getTickSize() {
        return tickSize;
    }

    public boolean hasTickSize() {
        return !Decimal64Utils.isNull(tickSize);
    }

    /**
     * Rejects zero and negative sizes but accepts NULL, which clears the tick size.
     */
    private void setTickSize(@Decimal long tickSize) {
        if (!Decimal64Utils.isNull(tickSize) && !Decimal64Utils.isPositive(tickSize))
            throw new IllegalArgumentException("Tick size must be positive or null");
        this.tickSize = tickSize;
    }

    @Decimal
    public long getMinOrderSize() {
        return minOrderSize;
    }

    @Decimal
    public long getOrderSizePrecision() {
        return orderSizePrecision;
    }

    @Decimal
    public long getOrderPricePrecision() {
        return orderPricePrecision;
    }

    @Alphanumeric
    public long getTermCurrency() {
        return termCurrency;
    }

    @Alphanumeric
    public long getBaseCurrency() {
        return baseCurrency;
    }

    public boolean isMinOrderSizeInTermCurrency() {
        return isMinOrderSizeInTermCurrency;
    }

    @Decimal
    public long getTakerCommission() {
        return takerFee;
    }

    @Decimal
    public long getMakerCommission() {
        return makerFee;
    }

    @Override
    public void onMarketMessage(InstrumentMessage message) {

    }

    @Override
    protected void update(InstrumentUpdate instrumentUpdate) {
        // Runs first, so a non-positive tick throws before anything else is changed and leaves
        // every other field as it was.
        setTickSize(instrumentUpdate.getTick());
        // Must be set before the attributes are read, because the orderSizeCurrency comparison
        // uses it.
        termCurrency = instrumentUpdate.getCurrency();
        // A value set by an earlier update stays unless this update's attributes carry the key
        // again.
        ObjectList<InstrumentAttribute> attributes = instrumentUpdate.getAttributes();
        if (attributes != null) {
            for (int i = 0, size = attributes.size(); i < size; i++) {
                InstrumentAttribute attribute = attributes.get(i);
                CharSequence key = attribute.getKey();
                CharSequence value = attribute.getValue();
                // Attributes with a null key or an empty value are skipped and keep the previous
                // value; unknown keys are ignored.
                if (key == null || CharSequenceUtil.isEmptyOrNull(value)) {
                    continue;
                }
                if (CharSequenceUtil.equals("minOrderSize", key)) {
                    // Unparseable text gives ZERO, which turns off the minimum size check in the
                    // rounding methods.
                    minOrderSize = Decimal64Utils.tryParse(attribute.getValue(), Decimal64Utils.ZERO);
                } else if (CharSequenceUtil.equals("orderSizeCurrency", key)) {
                    long minOrderSizeCurrency = AlphanumericCodec.encode(attribute.getValue());
                    // True only if the attribute names the same currency as this update's term
                    // currency; any other code sets it to false.
                    isMinOrderSizeInTermCurrency = (termCurrency == minOrderSizeCurrency);
                } else if (CharSequenceUtil.equals("orderSizePrecision", key)) {
                    int precision = CharSequenceParser.parseInt(attribute.getValue());
                    // A precision of n becomes a step of 10 to the power minus n; for example, 2
                    // gives 0.01.
                    orderSizePrecision = Decimal64Utils.fromFixedPoint(1, precision);
                } else if (CharSequenceUtil.equals("orderPricePrecision", key)) {
                    int precision = CharSequenceParser.parseInt(attribute.getValue());
                    orderPricePrecision = Decimal64Utils.fromFixedPoint(1, precision);
                } else if (CharSequenceUtil.equals("takerCommission", key)) {
                    long commissionRate = Decimal64Utils.tryParse(attribute.getValue(), Decimal64Utils.ZERO);
                    // The rate arrives in percent, so 0.1 is stored as 0.001, and unparseable text
                    // gives a fee of 0.
                    takerFee = Decimal64Utils.divideByInteger(commissionRate, 100);
                } else if (CharSequenceUtil.equals("makerCommission", key)) {
                    long commissionRate = Decimal64Utils.tryParse(attribute.getValue(), Decimal64Utils.ZERO);
                    makerFee = Decimal64Utils.divideByInteger(commissionRate, 100);
                }
            }
        }
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        // Calls super first, so the tick, term currency and attributes are applied before the base
        // currency is read.
        super.onCurrencyUpdate(update);
        baseCurrency = update.getBaseCurrency();
    }

    @Decimal
    public final long roundAndCheckOrderQuantity(@Decimal long quantity) {
        // Uses only the instrument-wide minimum; AbstractInstrumentDataEx has the per-exchange
        // version.
        quantity = roundQuantity(quantity);
        if (Decimal64Utils.isPositive(minOrderSize) && Decimal64Utils.isLess(quantity, minOrderSize)) {
            quantity = Decimal64Utils.ZERO;
        }
        return quantity;
    }

    @Decimal
    public final long roundQuantity(@Decimal long quantity) {
        // Uses the instrument-wide size step, which is NULL if no orderSizePrecision attribute has
        // been received.
        return RoundingTools.roundQuantity(quantity, orderSizePrecision);
    }
}
