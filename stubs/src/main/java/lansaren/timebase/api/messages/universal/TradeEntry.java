// Small replacement for outside code: a trade entry.
package lansaren.timebase.api.messages.universal;

import com.epam.deltix.dfp.Decimal;
import lansaren.ember.message.MessageBase;

public class TradeEntry extends MessageBase implements BaseEntryInfo {
    @Decimal private long price;

    public long getPrice() { return price; }
    public void setPrice(long v) { price = v; }
}
