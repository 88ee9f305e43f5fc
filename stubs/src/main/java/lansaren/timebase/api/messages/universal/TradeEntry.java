// Small replacement for outside code: a trade entry.
package lansaren.timebase.api.messages.universal;

import com.epam.deltix.dfp.Decimal;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.MessageBase;

public class TradeEntry extends MessageBase implements BaseEntryInfo {
    @Alphanumeric private long exchangeId;
    @Decimal private long price;
    @Decimal private long size;

    public long getExchangeId() { return exchangeId; }
    public void setExchangeId(long v) { exchangeId = v; }
    public long getPrice() { return price; }
    public void setPrice(long v) { price = v; }
    public long getSize() { return size; }
    public void setSize(long v) { size = v; }
}
