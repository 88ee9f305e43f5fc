/*
 * Funnels each of the ten typed instrument update callbacks into one protected update method, so a
 * subclass that treats all instrument types alike overrides update once. The base update does
 * nothing, so every callback is a no-op unless overridden. A subclass can still override a single
 * callback and call super to keep the shared path, as AlgoInstrumentData does for currency
 * updates.
 */
package lansaren.ember.service.algorithm.md;

import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.service.InstrumentUpdateHandler;

public abstract class AbstractInstrumentUpdateHandler implements InstrumentUpdateHandler {
    @Override
    public void onBondUpdate(BondUpdate update) {
        update(update);
    }

    @Override
    public void onCfdUpdate(CfdUpdate update) {
        update(update);
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        update(update);
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        update(update);
    }

    @Override
    public void onEquityUpdate(EquityUpdate update) {
        update(update);
    }

    @Override
    public void onEtfUpdate(EtfUpdate update) {
        update(update);
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
        update(update);
    }

    @Override
    public void onIndexUpdate(IndexUpdate update) {
        update(update);
    }

    @Override
    public void onOptionUpdate(OptionUpdate update) {
        update(update);
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
        update(update);
    }

    /**
     * Left empty, so a subclass that does not override it ignores all instrument updates.
     */
    protected void update(InstrumentUpdate instrumentUpdate) {

    }
}
