/*
 * Sends instrument updates whose symbol carries an exchange suffix to per-exchange records, and
 * loads per-exchange metadata and commission rates at start-up. getInstrument splits a symbol at
 * its dot into an instrument symbol and an encoded exchange id, finds the instrument through the
 * base processor, and asks it for that exchange's record. initializeSymbols walks each configured
 * exchange and fills existing per-exchange records, either from a central security master or, when
 * no instrument collection is returned, from fee schedules only. The loaders never create
 * per-exchange records, so those records must already exist.
 */
package lansaren.ember.service.algorithm.md;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.algorithm.MarketSubscription;
import lansaren.ember.service.algorithm.lp.ExchangeInfo;
import lansaren.ember.service.fees.ExchangeFeesProvider;
import lansaren.ember.service.fees.FeeScheduleLookup;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.securitymaster.InstrumentMetadataProvider;
import lansaren.securitymaster.messages.BinanceCurrency;
import lansaren.securitymaster.messages.BitmaxCurrency;
import lansaren.securitymaster.messages.CryptoCurrency;
import lansaren.timebase.api.messages.securities.GenericInstrument;
import lansaren.util.collections.CharSubSequence;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PerExchangeMarketDataProcessor<TE extends PerExchangeInstrumentData, T extends InstrumentDataEx<TE>> extends SimpleMarketDataProcessor<T> {

    private static final Log logger = LogFactory.getLog(PerExchangeMarketDataProcessor.class);

    public static final char SYMBOL_EXCHANGE_SEPARATOR = '.';

    /**
     * A single view reused by every getInstrument call and overwritten each time; it points into
     * the update's symbol and does not copy it.
     */
    private final CharSubSequence symbolPrefix = new CharSubSequence();

    /**
     * @param subscription                  subscription message, describing symbols, that md processor is running
     *                                      for/should be running for. Can be {@code null}
     * @param expectedNumberOfInstruments   expected number of instruments that subscription should
     *                                      process - for the allocation economy purposes
     * @param dataFactory                   data factory, for creating T instances
     */
    public PerExchangeMarketDataProcessor(@Nullable MarketSubscription subscription, int expectedNumberOfInstruments, InstrumentDataFactory<T> dataFactory, ErrorThrottlerManager errManager) {
        super(subscription, expectedNumberOfInstruments, dataFactory, errManager);
    }

    @Override
    @Nullable
    public InstrumentUpdateHandler getInstrument(InstrumentUpdate update) {
        CharSequence symbol = update.getSymbol();

        int dotIndex = CharSequenceUtil.indexOf(symbol, SYMBOL_EXCHANGE_SEPARATOR);

        // A symbol with no dot (index -1) or with a leading dot (index 0) goes to the base lookup
        // unchanged.
        if (dotIndex > 0) {
            // symbol name contains <currencySymbol>.<exchangeId>
            symbolPrefix.set(symbol, 0, dotIndex);

            T instrument;
            // With a subscription to all instruments, unknown symbols are created. Otherwise only
            // instruments already known are used, and an unknown one makes this return null.
            if (subscription != null && subscription.isSubscribedToAllInstruments()) {
                instrument = getOrCreate(symbolPrefix, update.getInstrumentType());
            }
            else {
                instrument = get(symbolPrefix);
            }
            if (instrument != null) {
                // Encodes everything after the dot as the exchange id. For "ABC.XY", dotIndex is
                // 3, so encoding starts at 4 with length 6-3-1=2 and covers "XY".
                long exchangeId = AlphanumericCodec.encode(symbol, dotIndex + 1, symbol.length() - dotIndex - 1);
                return instrument.getOrCreatePerExchangeInstrument(exchangeId);
            }
            return null;
        }

        return super.getInstrument(update);
    }

    public void initializeSymbols (List<ExchangeInfo> exchanges, InstrumentMetadataProvider securityMasterService, ExchangeFeesProvider feesProvider,
                                   List<String> symbols, boolean useCentralSecurityMaster) {
        long enterTime = System.currentTimeMillis();
        logger.info("Retrieving Security metadata...");

        for (ExchangeInfo exchange : exchanges) {
            initializeSecurityMetadata(securityMasterService, feesProvider, exchange, symbols, useCentralSecurityMaster);
        }

        // Integer division truncates, so 1999 ms is logged as 1 second.
        logger.info("Loaded Security metadata in %s sec").with((System.currentTimeMillis() - enterTime) / 1000);
    }

    private void initializeSecurityMetadata (InstrumentMetadataProvider securityMasterService, ExchangeFeesProvider feesProvider, ExchangeInfo exchange,
                                             List<String> symbols, boolean useCentralSecurityMaster) {
        long    exchangeId = exchange.getExchangeId();
        String  exchangeName = exchange.getExchangeName();
        // Without a fees provider, no fee schedule is used for any exchange.
        FeeScheduleLookup feeSchedule = (feesProvider != null) ? feesProvider.getFeeSchedule(exchangeId) : null;
        Collection<GenericInstrument> instruments = null;

        // The central master is asked only when enabled and the exchange is not local. It is
        // queried under the vendor id when one is set, otherwise under the exchange name, with
        // symbols converted from the deprecated form.
        if (useCentralSecurityMaster && !exchange.isLocal()) {
            String[] symbolsWithSlash = OlderCurrencySymbologyConverter.convertFromDeprecatedSymbology(symbols, logger);
            String venueName = exchange.getLansarenVendorId() != null ? exchange.getLansarenVendorId() : exchangeName;
            instruments = securityMasterService.getInstruments(venueName, symbolsWithSlash);
        }

        // Only a null result falls back to the local path. An empty collection still takes the
        // central path and loads nothing.
        if (instruments != null) {
            initializeFromCentralSecurityMaster(exchangeId, exchangeName, feeSchedule, instruments);
        }
        else {
            initializeSecurityMetadataFromLocalSMD(exchangeId, feeSchedule);
        }
    }

    private void initializeFromCentralSecurityMaster(@Alphanumeric long exchangeId, CharSequence exchangeName, FeeScheduleLookup feeSchedule, Collection<GenericInstrument> instruments) {
        for (GenericInstrument instrument : instruments) {
            // Only CryptoCurrency entries carry the fields read below; all others are skipped.
            if (!(instrument instanceof CryptoCurrency))
                continue;

            CharSequence symbol = instrument.getSymbol();
            T instrumentData = get (symbol);

            if (instrumentData == null) {
                // If the symbol as given is unknown, it is retried in the deprecated form; if
                // neither form is known, the instrument is skipped.
                symbol = OlderCurrencySymbologyConverter.convertToDeprecatedSymbology(symbol);
                instrumentData = get (symbol);

                if (instrumentData == null)
                    continue;
            }

            // Looks up and does not create, so an instrument with no record for this exchange is
            // skipped.
            TE ticker = instrumentData.getPerExchangeInstrument(exchangeId);

            if (ticker != null) {
                CryptoCurrency cryptoCurrency = (CryptoCurrency) instrument;
                ticker.setMinOrderSize(cryptoCurrency.getMinOrderSize());
                ticker.setOrderSizePrecision(cryptoCurrency.getOrderSizePrecision());
                ticker.setOrderPricePrecision(cryptoCurrency.getOrderPricePrecision());
                boolean minOrderSizeInTermCurrency = false;
                if (cryptoCurrency.getOrderSizeCurrency() != null) {
                    long minOrderSizeCurrency = AlphanumericCodec.encode(cryptoCurrency.getOrderSizeCurrency());
                    long termCurrency = cryptoCurrency.getCurrencyAlphanumeric();
                    long baseCurrency = cryptoCurrency.getBaseCurrencyAlphanumeric();
                    // The currency must be the term or the base currency. The exception leaves the
                    // loop, so the remaining instruments and any later exchanges in
                    // initializeSymbols are not loaded.
                    if (minOrderSizeCurrency != termCurrency && minOrderSizeCurrency != baseCurrency)
                        throw new IllegalArgumentException("SMD Error: Invalid min order size currency " + cryptoCurrency.getOrderSizeCurrency() +
                            " for " + symbol + " on " + exchangeName);

                    minOrderSizeInTermCurrency = minOrderSizeCurrency == termCurrency;
                }
                ticker.setMinOrderSizeInTermCurrency(minOrderSizeInTermCurrency);

                // The fee schedule wins; a rate it leaves NULL falls back to the security master's
                // commission, which may itself be NULL.
                long takerFee = Decimal64Utils.NULL;
                long makerFee = Decimal64Utils.NULL;
                if (feeSchedule != null) {
                    takerFee = feeSchedule.getTakerFee(symbol);
                    makerFee = feeSchedule.getMakerFee(symbol);
                }

                // set from SMD if null from Fee Schedule
                if (Decimal64Utils.isNull(takerFee))
                    takerFee = cryptoCurrency.getTakerCommission();
                if (Decimal64Utils.isNull(makerFee))
                    makerFee = cryptoCurrency.getMakerCommission();

                // Uses the plain setters, so the fee-schedule flag stays unset and later
                // commission attributes can still replace these rates.
                ticker.setTakerCommission(takerFee);
                ticker.setMakerCommission(makerFee);

                // An explicit tick wins. Otherwise the price precision doubles as the tick, and
                // with neither the existing tick is kept.
                if (cryptoCurrency.hasTick()) {
                    ticker.setTickSize(Decimal64Utils.fromDouble(cryptoCurrency.getTick()));
                } else if (cryptoCurrency.hasOrderPricePrecision()) {
                    ticker.setTickSize(cryptoCurrency.getOrderPricePrecision());
                }
                // The multiplier is overwritten on every load, converted from double.
                ticker.setMultiplier(Decimal64Utils.fromDouble(cryptoCurrency.getMultiplier()));

                // The first subclass supplies both the notional value and the market-order flag;
                // the second supplies only the notional value.
                if (cryptoCurrency instanceof BinanceCurrency) {
                    BinanceCurrency bncCurrency = (BinanceCurrency) cryptoCurrency;
                    ticker.setMinNotionalValue(bncCurrency.getMinNotionalValue());
                    ticker.setMinNotionalApplyToMarket(bncCurrency.isMinNotionalApplyToMarket());
                } else if (cryptoCurrency instanceof BitmaxCurrency) {
                    BitmaxCurrency bmxCurrency = (BitmaxCurrency) cryptoCurrency;
                    ticker.setMinNotionalValue(bmxCurrency.getMinNotional());
                }

                logger.info("Loaded metadata for %s from Central Securities Master for exchange %s").with(symbol).with(exchangeName);
            }
        }
    }

    private void initializeSecurityMetadataFromLocalSMD(@Alphanumeric long exchangeId, FeeScheduleLookup feeSchedule) {
        if (feeSchedule != null) {
            // The local path loads commission rates only, and only from a fee schedule. Each
            // instrument's record for this exchange receives every non-NULL rate through the
            // fee-schedule setters. In PerExchangeAlgoInstrumentData this locks out later
            // commission attributes.
            this.iterate((instrumentData, fs) -> {
                TE tickerInfo = instrumentData.getPerExchangeInstrument(exchangeId);
                if (tickerInfo != null) {
                    long takerFee = feeSchedule.getTakerFee(instrumentData.getSymbol());
                    if (!Decimal64Utils.isNull(takerFee)) {
                        tickerInfo.setTakerFeeSchedule(takerFee);
                    }
                    long makerFee = feeSchedule.getMakerFee(instrumentData.getSymbol());
                    if (!Decimal64Utils.isNull(makerFee)) {
                        tickerInfo.setMakerFeeSchedule(makerFee);
                    }
                }
                // The callback returns true for every instrument.
                return true;
            }, feeSchedule);
        }
    }
}
