package lansaren.ember.service.algorithm;

/**
 * Source of market data that tells its listeners when the feed connects or disconnects.
 */
public interface MarketSupplier {

    void addConnectionListener(ConnectionListener listener);

    interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }
}
