// Small replacement for outside code: crypto pair with a min notional.
package lansaren.securitymaster.messages;

import com.epam.deltix.dfp.Decimal;

public class BitmaxCurrency extends CryptoCurrency {
    @Decimal private long minNotional;

    public long getMinNotional() { return minNotional; }
    public void setMinNotional(long v) { minNotional = v; }
}
