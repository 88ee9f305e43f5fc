// Small replacement for outside code: a market data store.
package lansaren.qsrv.hf.tickdb.pub;

public interface DXTickDB {
}
