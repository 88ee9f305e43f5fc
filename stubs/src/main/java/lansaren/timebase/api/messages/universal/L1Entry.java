// Small replacement for outside code: a top-of-book quote entry.
package lansaren.timebase.api.messages.universal;

import com.epam.deltix.dfp.Decimal;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.MessageBase;
import lansaren.timebase.api.messages.QuoteSide;

public class L1Entry extends MessageBase implements BaseEntryInfo {
    @Alphanumeric private long exchangeId;
    private QuoteSide side;
    /**
     * Starts at raw 0 here, not decimal NULL as in the library.
     */
    @Decimal private long price;

    public long getExchangeId() { return exchangeId; }
    public void setExchangeId(long v) { exchangeId = v; }
    public QuoteSide getSide() { return side; }
    public void setSide(QuoteSide v) { side = v; }
    public long getPrice() { return price; }
    public void setPrice(long v) { price = v; }
}
