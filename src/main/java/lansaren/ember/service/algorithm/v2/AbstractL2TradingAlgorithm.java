/*
 * Base for trading algorithms that keep a full order book per instrument while using plain
 * OutboundOrder objects. Each OrderBookState owns a FullOrderBook that every MarketMessageInfo it
 * receives updates, and getOrderBook finds that book by symbol through the instrument lookup.
 */
package lansaren.ember.service.algorithm.v2;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.md.AbstractInstrumentData;
import lansaren.ember.service.algorithm.v2.order.OutboundOrder;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.quoteflow.orderbook.FullOrderBook;
import lansaren.quoteflow.orderbook.OrderBookWaitingSnapshotMode;
import lansaren.quoteflow.orderbook.interfaces.DisconnectBehaviour;
import lansaren.timebase.api.messages.DataModelType;
import lansaren.timebase.api.messages.MarketMessageInfo;

import javax.annotation.Nullable;

/**
 * The outbound order type is fixed to OutboundOrder, unlike the level-one base where subclasses
 * choose it.
 */
public abstract class AbstractL2TradingAlgorithm<Instrument extends AbstractL2TradingAlgorithm.OrderBookState>
    extends AbstractTradingAlgorithm<Instrument, OutboundOrder>
{
    public AbstractL2TradingAlgorithm(AlgorithmContext context) {
        super(context);
    }

    public AbstractL2TradingAlgorithm (AlgorithmContext context, OrdersCacheSettings cacheSettings)
    {
        super (context, cacheSettings);
    }

    @Nullable
    protected FullOrderBook getOrderBook (CharSequence symbol) {
        Instrument instrument = get(symbol);
        return instrument != null ? instrument.orderBook : null;
    }

    /**
     * Inner, non-static class, so each instance is tied to an enclosing algorithm instance.
     */
    public class OrderBookState extends AbstractInstrumentData {
        public final FullOrderBook orderBook;

        public OrderBookState (CharSequence symbol, InstrumentType instrumentType) {
            // Defaults to waiting for a snapshot and to the level-two data model.
            this (symbol, instrumentType, OrderBookWaitingSnapshotMode.WAITING_FOR_SNAPSHOT, DataModelType.LEVEL_TWO);
        }

        public OrderBookState (CharSequence symbol, InstrumentType instrumentType, OrderBookWaitingSnapshotMode mode, DataModelType type) {
            super(symbol, instrumentType);
            // getSymbol() reads from orderBook, which is not assigned yet
            orderBook = new FullOrderBook(symbol.toString(), mode, null, type);
            // Sets how the book reacts to a disconnect before it receives any message.
            orderBook.setDisconnectBehaviour(DisconnectBehaviour.CLEAR_EXCHANGE);
        }

        @Override
        public String getSymbol() {
            // The cast holds because the book was created from symbol.toString().
            return (String)orderBook.getSymbol();
        }

        @Override
        public void onMarketMessage(InstrumentMessage message) {
            // Messages that are not MarketMessageInfo are ignored and leave the book as it was.
            if (message instanceof MarketMessageInfo) {
                orderBook.update((MarketMessageInfo) message);
            }
        }
    }
}
