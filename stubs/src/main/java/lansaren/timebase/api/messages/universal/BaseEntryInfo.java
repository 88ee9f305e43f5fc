// Small replacement for outside code: one entry of a market data package.
package lansaren.timebase.api.messages.universal;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface BaseEntryInfo {
    @Alphanumeric long getExchangeId();
}
