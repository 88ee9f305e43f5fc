// Small replacement for outside code: fee schedules by exchange.
package lansaren.ember.service.fees;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface ExchangeFeesProvider {
    /** The schedule of an exchange, or null when it has none. */
    FeeScheduleLookup getFeeSchedule(@Alphanumeric long exchangeId);
}
