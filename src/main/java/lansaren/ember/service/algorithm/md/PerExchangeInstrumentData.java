/*
 * Describes the per-exchange record an instrument keeps for each exchange: an exchange id, an
 * optional exchange status, order size and notional limits, multiplier, tick, size and price
 * precision, and taker and maker commission rates. Through InstrumentUpdateHandler it also takes
 * instrument updates. PerExchangeAlgoInstrumentData implements it and is filled by
 * PerExchangeMarketDataProcessor.
 */
package lansaren.ember.service.algorithm.md;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.timebase.api.messages.service.ExchangeStatus;

import javax.annotation.Nullable;

public interface PerExchangeInstrumentData extends InstrumentUpdateHandler {

    @Alphanumeric
    long getExchangeId ();

    @Nullable ExchangeStatus getExchangeStatus ();

    @Decimal
    long getMinOrderSize();

    void setMinOrderSize(@Decimal long minOrderSize);

    boolean isMinOrderSizeInTermCurrency();

    void setMinOrderSizeInTermCurrency(boolean value);

    @Decimal
    long getMinNotionalValue();

    void setMinNotionalValue(@Decimal long minNotionalValue);

    @Alphanumeric
    long getMinNotionalCurrency();

    void setMinNotionalCurrency(@Alphanumeric long currency);

    boolean isMinNotionalApplyToMarket();

    void setMinNotionalApplyToMarket(boolean val);

    @Decimal long getMultiplier();

    void setMultiplier(@Decimal long multiplier);

    @Decimal long getTickSize();

    void setTickSize(@Decimal long tickSize);

    @Decimal long getOrderSizePrecision();

    void setOrderSizePrecision(@Decimal long orderSizePrecision);

    @Decimal long getOrderPricePrecision();

    void setOrderPricePrecision(@Decimal long orderPricePrecision);

    @Decimal long getTakerCommission();

    void setTakerCommission(@Decimal long takerCommission);

    /**
     * In PerExchangeAlgoInstrumentData the fee-schedule setters also raise a flag that blocks
     * later commission attributes, while the plain commission setters leave it unchanged.
     */
    void setTakerFeeSchedule(@Decimal long takerCommission);

    @Decimal long getMakerCommission();

    void setMakerCommission(@Decimal long makerCommission);

    void setMakerFeeSchedule(@Decimal long makerCommission);
}
