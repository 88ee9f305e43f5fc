// Small replacement for outside code: side of a quote.
package lansaren.timebase.api.messages;

public enum QuoteSide {
    BID, ASK
}
