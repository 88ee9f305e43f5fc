/*
 * Base for trading algorithms that track top-of-book prices per instrument on top of
 * AbstractTradingAlgorithm's outbound order handling. L1InstrumentState takes market messages,
 * unpacks the entries of each package header, and records the latest bid, offer and trade price.
 */
package lansaren.ember.service.algorithm.v2;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.md.AbstractInstrumentData;
import lansaren.ember.service.algorithm.v2.order.OutboundOrder;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.L1Entry;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.timebase.api.messages.universal.TradeEntry;
import lansaren.util.collections.generated.ObjectArrayList;

public abstract class AbstractL1TradingAlgorithm<Instrument extends AbstractL1TradingAlgorithm.L1InstrumentState, O extends OutboundOrder>
    extends AbstractTradingAlgorithm<Instrument, O>
{

    public AbstractL1TradingAlgorithm (AlgorithmContext context)
    {
        super (context);
    }

    public AbstractL1TradingAlgorithm (AlgorithmContext context, OrdersCacheSettings cacheSettings)
    {
        super (context, cacheSettings);
    }

    /**
     * Static nested class, so instances can be created without an enclosing algorithm.
     */
    public static class L1InstrumentState extends AbstractInstrumentData {

        /**
         * All three prices start as NULL and keep that value until a matching entry arrives, so
         * code that reads them before any market data sees NULL.
         */
        @Decimal long lastBid = Decimal64Utils.NULL;
        @Decimal long lastOffer = Decimal64Utils.NULL;
        @Decimal long lastTrade = Decimal64Utils.NULL;
        public L1InstrumentState (CharSequence symbol, InstrumentType instrumentType)
        {
            super (symbol, instrumentType);
        }

        @Override
        public void onMarketMessage (InstrumentMessage message) {
            // Any market message that is not a package header is ignored and leaves all three
            // prices unchanged.
            if (message instanceof PackageHeader) {
                PackageHeader packageHeader = (PackageHeader)message;
                ObjectArrayList<BaseEntryInfo> entries = packageHeader.getEntries();
                // Entries are applied in order, so a later entry of the same kind overwrites an
                // earlier one: bid entries at 10 then 11 in one package leave lastBid at 11.
                for (int i = 0; i < entries.size(); ++i) {
                    BaseEntryInfo entry = entries.get(i);
                    // Entries that are neither trades nor L1 quotes are skipped.
                    if (entry instanceof TradeEntry)
                        onTradeMessage((TradeEntry)entry);
                    else if (entry instanceof L1Entry)
                        onBBOMessage ((L1Entry) entry);
                }
            }
        }

        protected void onBBOMessage (L1Entry message) {
           // Every side other than BID is stored as the offer, so the quote side is never checked
           // for ASK explicitly.
           if (message.getSide() == QuoteSide.BID)
               lastBid = message.getPrice();
           else
               lastOffer = message.getPrice();
        }

        protected void onTradeMessage (TradeEntry message) {
            // Only the price is kept; trade size and other entry fields are not stored.
            lastTrade = message.getPrice();
        }
    }
}
