// Small replacement for outside code: market data store options.
package lansaren.qsrv.hf.tickdb.pub;

public class StreamOptions {
}
