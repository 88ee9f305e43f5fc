// Small replacement for outside code: crypto pair with a min notional value.
package lansaren.securitymaster.messages;

import com.epam.deltix.dfp.Decimal;

public class BinanceCurrency extends CryptoCurrency {
    @Decimal private long minNotionalValue;
    private boolean minNotionalApplyToMarket;

    public long getMinNotionalValue() { return minNotionalValue; }
    public void setMinNotionalValue(long v) { minNotionalValue = v; }
    public boolean isMinNotionalApplyToMarket() { return minNotionalApplyToMarket; }
    public void setMinNotionalApplyToMarket(boolean v) { minNotionalApplyToMarket = v; }
}
