// Small replacement for outside code: a package of market data entries.
package lansaren.timebase.api.messages.universal;

import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.timebase.api.messages.MarketMessageInfo;
import lansaren.util.collections.generated.ObjectArrayList;

public class PackageHeader extends InstrumentMessage implements MarketMessageInfo {
    private final ObjectArrayList<BaseEntryInfo> entries = new ObjectArrayList<>();

    public ObjectArrayList<BaseEntryInfo> getEntries() { return entries; }
}
