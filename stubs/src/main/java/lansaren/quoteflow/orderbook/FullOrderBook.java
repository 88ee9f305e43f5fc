// Small replacement for outside code: an order book keeping each exchange's last L1 bid and ask, showing the best across exchanges.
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

import java.util.HashMap;
import java.util.Map;

public class FullOrderBook {
    private final String symbol;
    private final OrderBookWaitingSnapshotMode mode;
    private final DataModelType modelType;
    private DisconnectBehaviour disconnectBehaviour;
    private final Map<Long, long[]> quotes = new HashMap<>(); // exchange id -> {bid, ask}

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
    public @Decimal long getBestBid() { return best(0); }
    public @Decimal long getBestAsk() { return best(1); }

    /** The highest bid (side 0) or lowest ask (side 1) across exchanges; NULL when none. */
    private long best(int side) {
        long best = Decimal64Utils.NULL;
        for (long[] quote : quotes.values()) {
            long price = quote[side];
            if (!Decimal64Utils.isNull(price) && (Decimal64Utils.isNull(best) ||
                    (side == 0 ? Decimal64Utils.isGreater(price, best) : Decimal64Utils.isLess(price, best))))
                best = price;
        }
        return best;
    }

    /** Each L1 entry of a package sets its exchange's price of its side; other messages and entries are ignored. */
    public void update(MarketMessageInfo message) {
        if (!(message instanceof PackageHeader))
            return;
        ObjectArrayList<BaseEntryInfo> entries = ((PackageHeader) message).getEntries();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i) instanceof L1Entry) {
                L1Entry entry = (L1Entry) entries.get(i);
                long[] quote = quotes.computeIfAbsent(entry.getExchangeId(), id -> new long[] {Decimal64Utils.NULL, Decimal64Utils.NULL});
                if (entry.getSide() == QuoteSide.BID)
                    quote[0] = entry.getPrice();
                else if (entry.getSide() == QuoteSide.ASK)
                    quote[1] = entry.getPrice();
            }
        }
    }
}
