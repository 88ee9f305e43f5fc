/*
 * The common contract for per-instrument state: it takes market messages and instrument updates
 * and reports its symbol and type.
 */
package lansaren.ember.service.algorithm.md;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.MarketMessageHandler;

public interface InstrumentData extends MarketMessageHandler, InstrumentUpdateHandler {

    String getSymbol();

    InstrumentType getInstrumentType();
}
