// Small replacement for outside code: constants of the trading server.
package lansaren.ember.service;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;

public final class EmberConstants {
    @Alphanumeric public static final long TIMEBASE_SOURCE_ID = AlphanumericCodec.encode("TIMEBASE");

    private EmberConstants() {
    }
}
