// Small replacement for outside code: one entry of a market data package.
package lansaren.timebase.api.messages.universal;

public interface BaseEntryInfo {
}
