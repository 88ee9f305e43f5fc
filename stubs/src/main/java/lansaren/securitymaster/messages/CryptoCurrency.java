// Small replacement for outside code: security-master data of a crypto pair (doubles: NaN = not set).
package lansaren.securitymaster.messages;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.timebase.api.messages.securities.GenericInstrument;

public class CryptoCurrency extends GenericInstrument {
    @Alphanumeric private long baseCurrencyAlphanumeric;
    @Alphanumeric private long currencyAlphanumeric;
    @Decimal private long makerCommission;
    @Decimal private long takerCommission;
    @Decimal private long minOrderSize;
    private String orderSizeCurrency;
    @Decimal private long orderSizePrecision;
    private double multiplier;
    @Decimal private long orderPricePrecision;
    private double tick;

    public long getBaseCurrencyAlphanumeric() { return baseCurrencyAlphanumeric; }
    public void setBaseCurrencyAlphanumeric(long v) { baseCurrencyAlphanumeric = v; }
    public long getCurrencyAlphanumeric() { return currencyAlphanumeric; }
    public void setCurrencyAlphanumeric(long v) { currencyAlphanumeric = v; }
    public long getMakerCommission() { return makerCommission; }
    public void setMakerCommission(long v) { makerCommission = v; }
    public long getTakerCommission() { return takerCommission; }
    public void setTakerCommission(long v) { takerCommission = v; }
    public long getMinOrderSize() { return minOrderSize; }
    public void setMinOrderSize(long v) { minOrderSize = v; }
    public CharSequence getOrderSizeCurrency() { return orderSizeCurrency; }
    public void setOrderSizeCurrency(CharSequence v) { orderSizeCurrency = str(v); }
    public long getOrderSizePrecision() { return orderSizePrecision; }
    public void setOrderSizePrecision(long v) { orderSizePrecision = v; }
    public double getMultiplier() { return multiplier; }
    public void setMultiplier(double v) { multiplier = v; }
    public long getOrderPricePrecision() { return orderPricePrecision; }
    public boolean hasOrderPricePrecision() { return !Decimal64Utils.isNull(orderPricePrecision); }
    public void setOrderPricePrecision(long v) { orderPricePrecision = v; }
    public double getTick() { return tick; }
    /**
     * A new object in this stub holds a tick of 0.0 and an order price precision of raw 0, so both
     * has-methods return true until a setter runs; the library class starts these fields as not
     * set (NaN and decimal NULL).
     */
    public boolean hasTick() { return !Double.isNaN(tick); }
    public void setTick(double v) { tick = v; }
}
