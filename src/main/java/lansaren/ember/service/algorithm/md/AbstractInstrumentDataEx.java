/*
 * Extends instrument data with per-exchange records, which a subclass factory method creates on
 * demand and which are kept in a list searched by exchange id. Each per-exchange getter reads the
 * exchange's own value. It falls back to the instrument-wide value from AlgoInstrumentData when
 * the record is missing or the value is unset. The rounding methods resolve the same values to
 * round a quantity or a price for one exchange.
 */
package lansaren.ember.service.algorithm.md;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.service.algorithm.util.RoundingTools;
import lansaren.ember.service.data.Order;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public abstract class AbstractInstrumentDataEx<TE extends PerExchangeAlgoInstrumentData> extends AlgoInstrumentData implements InstrumentDataEx<TE> {

    /**
     * Holds one entry per exchange id as long as entries are added only through
     * getOrCreatePerExchangeInstrument; lookups return the first match.
     */
    private final List<TE> perLPInstrumentInfo = new ArrayList<>();

    public AbstractInstrumentDataEx(CharSequence symbol, InstrumentType instrumentType) {
        super(symbol, instrumentType);
    }

    @Override
    public TE getPerExchangeInstrument(@Alphanumeric long exchangeId) {
        // A linear scan by index that returns null when no entry has this id.
        for (int i = 0; i < perLPInstrumentInfo.size(); i++) {
            TE result = perLPInstrumentInfo.get(i);
            if (result.getExchangeId() == exchangeId) {
                return result;
            }
        }
        return null;
    }

    @Override
    @Nonnull
    public TE getOrCreatePerExchangeInstrument(@Alphanumeric long exchangeId) {
        // Creates and stores an entry only on a miss, so repeated calls with the same id return
        // the same object.
        TE result = getPerExchangeInstrument(exchangeId);
        if (result == null) {
            result = createPerExchangeInstrument(exchangeId);
            perLPInstrumentInfo.add(result);
        }
        return result;
    }

    /**
     * The returned record is stored as is, so a record whose getExchangeId differs from the
     * requested id is never found by later lookups and a new one is created each time.
     */
    protected abstract TE createPerExchangeInstrument(@Alphanumeric long exchangeId);

    /**
     * True once a record exists for the exchange, even if every value in it is still unset.
     */
    public boolean hasInstrumentMetadata(@Alphanumeric long exchangeId) {
        return getPerExchangeInstrument(exchangeId) != null;
    }

    /**
     * A missing record and a NULL tick size both fall back to the instrument-wide tick size, which
     * may itself be NULL.
     */
    @Decimal
    public long getTickSize(@Alphanumeric long exchangeId) {
        TE lpInfo = getPerExchangeInstrument(exchangeId);
        long result = Decimal64Utils.NULL;
        if (lpInfo != null) {
            result = lpInfo.getTickSize();
        }
        if (Decimal64Utils.isNull(result)) {
            result = getTickSize();
        }
        return result;
    }

    @Decimal
    public long getMinOrderSize(@Alphanumeric long exchangeId) {
        TE lpInfo = getPerExchangeInstrument(exchangeId);
        // Starts from ZERO, and both ZERO and NULL from the record fall back to the
        // instrument-wide minimum; for example, a record minimum of 0 with an instrument minimum
        // of 5 gives 5.
        long result = Decimal64Utils.ZERO;
        if (lpInfo != null) {
            result = lpInfo.getMinOrderSize();
        }
        if (Decimal64Utils.isNull(result) || Decimal64Utils.isZero(result)) {
            result = getMinOrderSize();
        }
        return result;
    }

    /**
     * A NULL record value or a missing record falls back to the instrument-wide size step.
     */
    @Decimal
    public long getOrderSizePrecision(@Alphanumeric long exchangeId) {
        TE lpInfo = getPerExchangeInstrument(exchangeId);
        long result = Decimal64Utils.NULL;
        if (lpInfo != null) {
            result = lpInfo.getOrderSizePrecision();
        }
        if (Decimal64Utils.isNull(result)) {
            result = getOrderSizePrecision();
        }
        return result;
    }

    /**
     * The same fallback applies to the price step, which roundPrice resolves in the same way
     * before it tries tick sizes.
     */
    @Decimal
    public long getOrderPricePrecision(@Alphanumeric long exchangeId) {
        TE lpInfo = getPerExchangeInstrument(exchangeId);
        long result = Decimal64Utils.NULL;
        if (lpInfo != null) {
            result = lpInfo.getOrderPricePrecision();
        }
        if (Decimal64Utils.isNull(result)) {
            result = getOrderPricePrecision();
        }
        return result;
    }

    /**
     * The same fallback applies to the taker rate, which AlgoInstrumentData stores as the
     * attribute value divided by 100.
     */
    @Decimal
    public long getTakerCommission(@Alphanumeric long exchangeId) {
        TE lpInfo = getPerExchangeInstrument(exchangeId);
        long result = Decimal64Utils.NULL;
        if (lpInfo != null) {
            result = lpInfo.getTakerCommission();
        }
        if (Decimal64Utils.isNull(result)) {
            result = getTakerCommission();
        }
        return result;
    }

    /**
     * The same fallback applies to the maker rate.
     */
    @Decimal
    public long getMakerCommission(@Alphanumeric long exchangeId) {
        TE lpInfo = getPerExchangeInstrument(exchangeId);
        long result = Decimal64Utils.NULL;
        if (lpInfo != null) {
            result = lpInfo.getMakerCommission();
        }
        if (Decimal64Utils.isNull(result)) {
            result = getMakerCommission();
        }
        return result;
    }

    @Decimal
    public long roundAndCheckOrderQuantity(@Decimal long quantity, @Alphanumeric long exchangeId) {
        TE lpInfo = getPerExchangeInstrument(exchangeId);
        // Resolves the minimum size and the size precision with the same fallbacks as the single
        // getters, reading the record only once.
        long minOrderSize = Decimal64Utils.ZERO;
        long orderSizePrecision = Decimal64Utils.NULL;
        if (lpInfo != null) {
            minOrderSize = lpInfo.getMinOrderSize();
            orderSizePrecision = lpInfo.getOrderSizePrecision();
        }
        if (Decimal64Utils.isNull(minOrderSize) || Decimal64Utils.isZero(minOrderSize)) {
            minOrderSize = getMinOrderSize();
        }
        if (Decimal64Utils.isNull(orderSizePrecision)) {
            orderSizePrecision = getOrderSizePrecision();
        }
        // The minimum is compared against the rounded quantity, not the raw one.
        quantity = RoundingTools.roundQuantity(quantity, orderSizePrecision);
        // A quantity below a positive minimum becomes ZERO, and a zero or negative minimum skips
        // the check; for example, a minimum of 0.01 with a rounded quantity of 0.005 gives 0.
        if (Decimal64Utils.isPositive(minOrderSize) && Decimal64Utils.isLess(quantity, minOrderSize)) {
            quantity = Decimal64Utils.ZERO;
        }
        return quantity;
    }

    /**
     * Rounds the limit price of the parent's last order on the parent's side.
     */
    @Decimal
    public long roundPrice(Order parent, @Alphanumeric long exchangeId) {
        return roundPrice(parent.getLastOrder().getLimitPrice(), parent.getSide(), exchangeId);
    }

    @Decimal
    public long roundPrice(@Decimal long price, Side side, @Alphanumeric long exchangeId) {
        TE lpInfo = getPerExchangeInstrument(exchangeId);
        // The precision is resolved in this order: the record's price precision, then the
        // instrument price precision, then the record's positive tick size, then the instrument's
        // positive tick size.
        long pricePrecision = Decimal64Utils.NULL;
        if (lpInfo != null) {
            pricePrecision = lpInfo.getOrderPricePrecision();
        }
        if (Decimal64Utils.isNull(pricePrecision)) {
            pricePrecision = getOrderPricePrecision();
        }
        // Tick sizes are tried only when both precisions are NULL, and non-positive tick sizes are
        // skipped; if nothing is found, a NULL precision is passed on to RoundingTools.
        if (Decimal64Utils.isNull(pricePrecision)) {
            if (lpInfo != null && Decimal64Utils.isPositive(lpInfo.getTickSize())) {
                pricePrecision = lpInfo.getTickSize();
            } else if (Decimal64Utils.isPositive(getTickSize())) {
                pricePrecision = getTickSize();
            }
        }
        return RoundingTools.roundPrice(price, side, pricePrecision);
    }
}
