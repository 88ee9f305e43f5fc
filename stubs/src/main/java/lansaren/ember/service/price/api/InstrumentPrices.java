// Small replacement for outside code: current prices of one instrument.
package lansaren.ember.service.price.api;

import com.epam.deltix.dfp.Decimal;

public interface InstrumentPrices {
    @Decimal long getBestAvailableMarketPrice(boolean buy);
}
