// Small replacement for outside code: current prices by symbol.
package lansaren.ember.service.price.api;

public interface PricingService {
    InstrumentPrices getInstrumentPrices(CharSequence symbol);
}
