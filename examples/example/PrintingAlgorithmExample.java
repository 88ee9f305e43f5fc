/*
 * Drives a PrintingAlgorithm by hand, with a ServerContext providing the id, name and shutdown
 * response handler. One populated message of each kind is built and passed straight to the
 * matching callback, in a fixed order: node status, session status, instrument update, quote,
 * client order, an acknowledgement for a child order, a binary message and the shutdown request.
 * The server's recorded shutdown responses are read only after the final call, so the shutdown
 * request has to be the last message delivered.
 */
package example;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.MutableNodeStatusEvent;
import lansaren.anvil.message.MutableShutdownRequest;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableSessionStatusEvent;
import lansaren.ember.message.trade.OrderStatus;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.SessionStatus;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.message.trade.oms.MutableBinaryMessage;
import lansaren.ember.server.ServerContext;
import lansaren.ember.service.algorithm.samples.printing.PrintingAlgorithm;
import lansaren.timebase.api.messages.BestBidOfferMessage;

/** Plays the server for PrintingAlgorithm: delivers one message of each kind and prints the shutdown response. */
public class PrintingAlgorithmExample {
    public static void main(String[] args) {
        ServerContext server = new ServerContext("PRINTER");
        // The same server object gives the algorithm its id and name and later holds the shutdown
        // responses read at the end.
        PrintingAlgorithm algorithm = new PrintingAlgorithm(server.getId(), server.getName(), "PRINTER: ",
                server.getShutdownResponseHandler());

        MutableNodeStatusEvent nodeStatus = new MutableNodeStatusEvent();
        // Delivered before every other message, so each later callback runs after the algorithm
        // has received the LEADER status.
        nodeStatus.setNodeStatus(NodeStatus.LEADER);
        algorithm.onNodeStatusEvent(nodeStatus);

        MutableSessionStatusEvent sessionStatus = new MutableSessionStatusEvent();
        // The session source is NYSE, the same source id the child acknowledgement carries further
        // down.
        sessionStatus.setSourceId(AlphanumericCodec.encode("NYSE"));
        sessionStatus.setStatus(SessionStatus.CONNECTED);
        algorithm.onSessionStatusEvent(sessionStatus);

        EquityUpdate equity = new EquityUpdate();
        equity.setSymbol("AAPL");
        // The tick size is a Decimal64 parsed from text, not a double.
        equity.setTick(Decimal64Utils.parse("0.01"));
        algorithm.onEquityUpdate(equity);

        BestBidOfferMessage quote = new BestBidOfferMessage();
        quote.setSymbol("AAPL");
        // The quote is 189.5 bid for 300 against 189.52 offered for 200, a spread of 0.02, which
        // is two ticks of the 0.01 set above.
        quote.setBidPrice(189.5);
        quote.setBidSize(300);
        quote.setOfferPrice(189.52);
        quote.setOfferSize(200);
        algorithm.onMarketMessage(quote);

        MutableOrderNewRequest order = new MutableOrderNewRequest();
        order.setSourceId(AlphanumericCodec.encode("CLIENT"));
        // The destination is the server's own id, so the client order is addressed to this
        // algorithm's host.
        order.setDestinationId(server.getId());
        order.setOrderId("ORDER1");
        order.setSymbol("AAPL");
        order.setSide(Side.BUY);
        order.setOrderType(OrderType.LIMIT);
        order.setTimeInForce(TimeInForce.DAY);
        order.setQuantity(Decimal64Utils.parse("100"));
        // The limit of 189.5 equals the bid in the quote just delivered.
        order.setLimitPrice(Decimal64Utils.parse("189.5"));
        algorithm.onNewOrderRequest(order);

        MutableOrderNewEvent accepted = new MutableOrderNewEvent();
        accepted.setSourceId(AlphanumericCodec.encode("NYSE"));
        accepted.setDestinationId(server.getId());
        // CHILD1 is an order id the algorithm never submitted itself; the event only exercises the
        // callback.
        accepted.setOrderId("CHILD1");
        accepted.setOrderStatus(OrderStatus.NEW);
        algorithm.onOrderNewEvent(accepted);

        MutableBinaryMessage binary = new MutableBinaryMessage();
        binary.setSourceId(AlphanumericCodec.encode("CLIENT"));
        binary.setCorrelationId(7);
        algorithm.onBinaryMessage(binary);

        MutableShutdownRequest shutdown = new MutableShutdownRequest();
        shutdown.setRequestId("SHUTDOWN1");
        algorithm.onShutdownRequest(shutdown);

        // Reads the first response the server recorded after the shutdown request.
        System.out.println("Shutdown response: " + server.shutdownResponses.get(0));
    }
}
