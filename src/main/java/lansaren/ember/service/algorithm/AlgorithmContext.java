/*
 * Services the host gives an algorithm: identity, logger, clock, handlers for orders, binary
 * messages, shutdown responses and session events, market data supply and subscription, TimeBase
 * channels, topics and pollers, counters, instrument, currency and price data, calendars, fees and
 * fast cancel/replace flags. AbstractAlgorithmBase reads id, name, logger, counter factory,
 * subscription, supplier, instrument snapshot and error throttler manager during construction and
 * open. The two callbacks at the end are called by that base on TimeBase session status changes.
 * Nullability annotations mark which services may be absent.
 */
package lansaren.ember.service.algorithm;

import lansaren.anvil.service.ShutdownResponseHandler;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.calendar.TradingCalendar;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.data.stream.MessageChannel;
import lansaren.data.stream.MessageSource;
import lansaren.ember.service.BinaryMessageHandler;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.OrderMessageHandler;
import lansaren.ember.service.SessionEventHandler;
import lansaren.ember.service.fees.ExchangeFeesProvider;
import lansaren.ember.service.price.api.PricingService;
import lansaren.ember.util.CharSequenceSequence;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.gflog.Log;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.LoadingOptions;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.StreamOptions;
import lansaren.qsrv.hf.tickdb.pub.topic.settings.TopicSettings;
import lansaren.securitymaster.InstrumentMetadataProvider;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface AlgorithmContext {
    @Alphanumeric
    long                                                                getId();

    String                                                              getName();
    long                                                                getTerm();
    /**
     * Must be non-null; AbstractAlgorithmBase asserts this and uses it as its logger.
     */
    Log                                                                 getLogger();
    OrderMessageHandler                                                 getOMS();
    ShutdownResponseHandler                                             getShutdownResponseHandler();
    EpochClock                                                          getClock();
    @Nullable
    MarketSupplier                                                      getMarketSupplier();
    @Nullable
    MarketSubscription                                                  getMarketSubscription();

    @Nonnull
    MessageChannel<? super InstrumentMessage>                           createOutputChannel(String channelName);
    @Nonnull
    MessageChannel<? super InstrumentMessage>                           createOutputChannel(String channelName, Class ... messageTypes);
    /**
     * The configurer parameter may be null; the message types are passed as varargs.
     */
    @Nonnull
    MessageChannel<? super InstrumentMessage>                           createOutputChannel(String channelName, @Nullable BiConsumer<StreamOptions, LoadingOptions> configurer,
        Class ... messageTypes);

    @Nonnull
    MessageChannel<? super InstrumentMessage>                           createOutputTopic(String topicName, @Nullable BiConsumer<TopicSettings, LoadingOptions> configurer,
                                                                                          Class... messageTypes);

    @Nonnull
    MessageSource<InstrumentMessage>                                    createInputChannel(String channelName);
    /**
     * Reads from the given timestamp with the given selection options; the next overload also
     * narrows by source names and symbols.
     */
    @Nonnull
    MessageSource<InstrumentMessage>                                    createInputChannel(String channelName, @Timestamp long timestamp, SelectionOptions options);
    @Nonnull
    MessageSource<InstrumentMessage>                                    createInputChannel(String channelName, @Timestamp long timestamp, SelectionOptions options,
        String [] sourceNames, CharSequence [] symbols);

    @Nonnull
    SourcePoller                                                        createInputPoller(String channelName, Consumer<InstrumentMessage> handler);
    @Nonnull
    SourcePoller                                                        createInputPoller(String channelName, @Timestamp long timestamp, SelectionOptions options,
        String [] sourceNames, CharSequence [] symbols, Consumer<InstrumentMessage> handler);

    /**
     * @return The tick db instance
     */
    @Nonnull
    DXTickDB                                                            _getTimeBase();

    @Nonnull
    CounterFactory                                                      getCounterFactory();
    /**
     * AbstractAlgorithmBase checks this for null before replaying it into the processor.
     */
    InstrumentSnapshot                                                  getInstrumentSnapshot();

    @Nonnull
    InstrumentMetadataProvider                                          getRemoteSecurityMetadataProvider();
    @Nullable
    PricingService                                                      getPricingService();

    @Nonnull
    CurrencyMetadataProvider                                            getCurrencyMetadataProvider();
    CharSequenceSequence                                                getRequestSequence();

    @Nullable
    TradingCalendar                                                     getTradingCalendar(String calendarCode);
    BinaryMessageHandler                                                getBinaryMessageHandler();

    ErrorThrottlerManager                                               getErrorThrottlerManager();
    ExchangeFeesProvider                                                getExchangeFeesProvider();

    SessionEventHandler                                                 getSessionEventHandler();
    boolean                                                             isAllowFastCancel();
    boolean                                                             isAllowFastReplace();

    /**
     * AbstractAlgorithmBase calls this on a DISCONNECTED status from the TimeBase source, and the
     * next method on CONNECTED.
     */
    void                                                                onTimebaseDisconnected();
    void                                                                onTimebaseReconnected();
}
