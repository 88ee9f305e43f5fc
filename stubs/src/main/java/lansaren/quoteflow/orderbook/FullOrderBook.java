// Small replacement for outside code: an order book keeping the best bid and ask from L1 entries.
package lansaren.quoteflow.orderbook;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.quoteflow.orderbook.interfaces.DisconnectBehaviour;
import lansaren.timebase.api.messages.DataModelType;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.L1Entry;
import lansaren.timebase.api.messages.universal.PackageHeader;
import lansaren.util.collections.generated.ObjectArrayList;

public class FullOrderBook {
    private final String symbol;
    private final OrderBookWaitingSnapshotMode mode;
    private final DataModelType modelType;
    private DisconnectBehaviour disconnectBehaviour;
    @Decimal private long bestBid = Decimal64Utils.NULL;
    @Decimal private long bestAsk = Decimal64Utils.NULL;

    public FullOrderBook(String symbol, OrderBookWaitingSnapshotMode mode, Object unused, DataModelType modelType) {
        this.symbol = symbol;
        this.mode = mode;
        this.modelType = modelType;
    }

    public CharSequence getSymbol() { return symbol; }
    public OrderBookWaitingSnapshotMode getMode() { return mode; }
    public DataModelType getModelType() { return modelType; }
    public DisconnectBehaviour getDisconnectBehaviour() { return disconnectBehaviour; }
    public void setDisconnectBehaviour(DisconnectBehaviour v) { disconnectBehaviour = v; }
    public @Decimal long getBestBid() { return bestBid; }
    public @Decimal long getBestAsk() { return bestAsk; }

    /** Each L1 entry of a package sets the price of its side; other messages and entries are ignored. */
    public void update(MarketMessageInfo message) {
        if (!(message instanceof PackageHeader))
            return;
        ObjectArrayList<BaseEntryInfo> entries = ((PackageHeader) message).getEntries();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i) instanceof L1Entry) {
                L1Entry entry = (L1Entry) entries.get(i);
                if (entry.getSide() == QuoteSide.BID)
                    bestBid = entry.getPrice();
                else if (entry.getSide() == QuoteSide.ASK)
                    bestAsk = entry.getPrice();
            }
        }
    }
}
