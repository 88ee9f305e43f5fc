// Small replacement for outside code: receives instrument updates by type.
package lansaren.ember.service;

import lansaren.ember.message.smd.*;

public interface InstrumentUpdateHandler {
    void onBondUpdate(BondUpdate update);
    void onCfdUpdate(CfdUpdate update);
    void onCurrencyUpdate(CurrencyUpdate update);
    void onCustomInstrumentUpdate(CustomInstrumentUpdate update);
    void onEquityUpdate(EquityUpdate update);
    void onEtfUpdate(EtfUpdate update);
    void onFutureUpdate(FutureUpdate update);
    void onIndexUpdate(IndexUpdate update);
    void onOptionUpdate(OptionUpdate update);
    void onSyntheticUpdate(SyntheticUpdate update);
}
