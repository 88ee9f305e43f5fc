/*
 * Controls market data subscription by source and symbol, with per-symbol subscribe and
 * unsubscribe, used when resubscribing instruments after a market data reconnect.
 */
package lansaren.ember.service.algorithm;

import lansaren.qsrv.hf.pub.InstrumentType;

import java.util.List;

public interface MarketSubscription {
    List<String>            getSources();
    List<String>            getSymbols();

    boolean                 isSubscribedToAll();

    void                    subscribe(CharSequence symbol, InstrumentType instrumentType);
    void                    unsubscribe(CharSequence symbol, InstrumentType instrumentType);

    boolean                 isSubscribedToAllInstruments();
}
