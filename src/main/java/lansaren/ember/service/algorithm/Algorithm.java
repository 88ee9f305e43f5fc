package lansaren.ember.service.algorithm;

import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.service.BinaryMessageHandler;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.MarketMessageHandler;
import lansaren.ember.service.OrderMessageHandler;

/**
 * What the server calls on a hosted algorithm: order requests and events, instrument updates,
 * market and binary messages, and service events.
 */
public interface Algorithm extends OrderMessageHandler, InstrumentUpdateHandler, MarketMessageHandler, BinaryMessageHandler {

    @Alphanumeric
    long getId();

    String getName();

    void onNodeStatusEvent(NodeStatusEvent event);

    void onShutdownRequest(ShutdownRequest request);

    void onSessionStatusEvent(SessionStatusEvent event);

    void onKillSwitchEvent(KillSwitchEvent event);
}
