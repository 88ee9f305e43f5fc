// Small replacement for outside code: instruments from a central security master.
package lansaren.securitymaster;

import java.util.Collection;
import lansaren.timebase.api.messages.securities.GenericInstrument;

public interface InstrumentMetadataProvider {
    /** Null means "use local data". */
    Collection<GenericInstrument> getInstruments(String venueName, String[] symbols);
}
