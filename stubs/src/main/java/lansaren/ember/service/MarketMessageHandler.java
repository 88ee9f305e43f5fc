// Small replacement for outside code: receives market messages.
package lansaren.ember.service;

import lansaren.qsrv.hf.pub.InstrumentMessage;

public interface MarketMessageHandler {
    void onMarketMessage(InstrumentMessage message);
}
