// Small replacement for outside code: whether an order book waits for a snapshot.
package lansaren.quoteflow.orderbook;

public enum OrderBookWaitingSnapshotMode {
    WAITING_FOR_SNAPSHOT, NOT_WAITING_FOR_SNAPSHOT
}
