/*
 * Static description of one exchange: its name and alphanumeric id, the symbols it allows, and per
 * order type the set of time-in-force values it accepts. Callers ask it whether an order type and
 * TIF combination is supported, and which TIF to actually send when executing market or limit
 * orders. Support is held as OrderTypeDefinition bitmasks indexed by TimeInForce ordinal. A
 * missing definition or missing symbol list is read permissively by some checks and strictly by
 * others.
 */
package lansaren.ember.service.algorithm.lp;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Optional;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.TimeInForce;

import java.util.List;

public class ExchangeInfo {

    /**
     * Kept in step with exchangeId by both setters, so setting either one recomputes the other.
     */
    private String exchangeName;

    @Optional
    private String lansarenVendorId;

    @Optional
    @Alphanumeric
    private long exchangeId;

    @Optional
    private String[] symbols;

    @Optional
    private OrderTypeDefinition[] orderTypeDefinitions;

    @Optional
    private boolean acceptsQuoteId = false;

    @Optional
    private boolean acceptsSettlementDate = true;

    @Optional
    private boolean local;

    public ExchangeInfo() {
    }

    public ExchangeInfo(String exchangeName) {
        setExchangeName(exchangeName);
    }

    /**
     * The name is decoded from the id, so either constructor form leaves both fields set.
     */
    public ExchangeInfo(@Alphanumeric long exchangeId) {
        setExchangeId(exchangeId);
    }

    public ExchangeInfo(String exchangeName, List<OrderTypeDefinition> orderTypeDefinitions) {
        setExchangeName(exchangeName);
        setOrderTypeDefinitions(orderTypeDefinitions);
    }

    public ExchangeInfo(String exchangeName, boolean acceptsQuoteId, boolean acceptsSettlementDate, boolean local, OrderTypeDefinition... orderTypeDefinitions) {
        setExchangeName(exchangeName);
        setAcceptsQuoteId(acceptsQuoteId);
        setAcceptsSettlementDate(acceptsSettlementDate);
        setLocal(local);
        // The varargs array is stored as passed, not converted from a list.
        this.orderTypeDefinitions = orderTypeDefinitions;
    }

    public ExchangeInfo(String exchangeName, String ... symbols) {
        setExchangeName(exchangeName);
        this.symbols = symbols;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
        this.exchangeId = AlphanumericCodec.encode(exchangeName);
    }

    public String getLansarenVendorId() {
        return lansarenVendorId;
    }

    public void setLansarenVendorId(String lansarenVendorId) {
        this.lansarenVendorId = lansarenVendorId;
    }

    public void setExchangeId(@Alphanumeric long exchangeId) {
        this.exchangeId = exchangeId;
        this.exchangeName = AlphanumericCodec.decode(exchangeId);
    }

    public long getExchangeId() {
        return exchangeId;
    }

    public void setSymbols(List<String> symbols) {
        // A null list restores the allow-all behaviour of isSymbolSupported.
        this.symbols = symbols == null ? null : symbols.toArray(new String[0]);
    }

    public boolean isSymbolSupported(CharSequence symbol)
    {
        if (this.symbols == null)
            return true;

        for (String s : symbols) {
            if (CharSequenceUtil.equals(s, symbol)) {
                return true;
            }
        }

        return false;
    }

    public void setOrderTypeDefinitions(List<OrderTypeDefinition> orderTypeDefinitions) {
        this.orderTypeDefinitions = orderTypeDefinitions.toArray(new OrderTypeDefinition[0]);
    }

    public OrderTypeDefinition getOrderTypeDefinition(OrderType orderType) {
        // Returns the first definition matching the order type, or null if none matches or none
        // are configured.
        if (orderTypeDefinitions != null)
            for (OrderTypeDefinition orderTypeDefinition : orderTypeDefinitions)
                if (orderTypeDefinition.getOrderType() == orderType)
                    return orderTypeDefinition;

        return null;
    }

    public boolean isOrderSupported(OrderType orderType, TimeInForce timeInForce) {
        OrderTypeDefinition orderTypeDefinition = getOrderTypeDefinition(orderType);

        // Without a definition, the order type is assumed to be supported with any TIF.
        if (orderTypeDefinition == null) {
            return true;
        }
        return orderTypeDefinition.isTimeInForceSupported(timeInForce);
    }

    public boolean isOrderSupportedInSmartMode(OrderType orderType, TimeInForce timeInForce) {
        OrderTypeDefinition orderTypeDefinition = getOrderTypeDefinition(orderType);

        // Unlike isOrderSupported, smart mode requires an explicit definition, so a missing one
        // means unsupported.
        if (orderTypeDefinition == null) {
            return false;
        }
        return orderTypeDefinition.isTimeInForceSupported(timeInForce);
    }

    public boolean isAcceptsQuoteId() {
        return acceptsQuoteId;
    }

    public void setAcceptsQuoteId(boolean acceptsQuoteId) {
        this.acceptsQuoteId = acceptsQuoteId;
    }

    public boolean isAcceptsSettlementDate() {
        return acceptsSettlementDate;
    }

    public void setAcceptsSettlementDate(boolean acceptsSettlementDate) {
        this.acceptsSettlementDate = acceptsSettlementDate;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isSupportForExecution(OrderType orderType, TimeInForce timeInForce) {
        // A market order is executable if the exchange takes native market orders with IOC, FOK or
        // GTC. Failing that, a limit order sent as IOC or FOK can serve. Order types other than
        // market and limit are never executable here.
        if (orderType == OrderType.MARKET) {
            TimeInForce calculatedTIF = getTimeInForceForMarketOrderExecution();
            if (calculatedTIF == null) {
                calculatedTIF = getTimeInForceForMarketAsLimitOrderExecution();
            }
            return calculatedTIF != null;
        } else if (orderType == OrderType.LIMIT) {
            return getTimeInForceForLimitOrderExecution(timeInForce) != null;
        } else {
            return false;
        }
    }

    public TimeInForce getTimeInForceForMarketOrderExecution() {
        OrderTypeDefinition orderTypeDefinition = getOrderTypeDefinition(OrderType.MARKET);
        if (orderTypeDefinition != null) {
            // Preference order is IOC, then FOK, then GTC. A market definition supporting only DAY
            // yields null.
            if (orderTypeDefinition.isTimeInForceSupported(TimeInForce.IMMEDIATE_OR_CANCEL)) {
                return TimeInForce.IMMEDIATE_OR_CANCEL;
            } else if (orderTypeDefinition.isTimeInForceSupported(TimeInForce.FILL_OR_KILL)) {
                return TimeInForce.FILL_OR_KILL;
            } else if (orderTypeDefinition.isTimeInForceSupported(TimeInForce.GOOD_TILL_CANCEL)) {
                return TimeInForce.GOOD_TILL_CANCEL;
            }
        }

        return null;
    }

    public TimeInForce getTimeInForceForMarketAsLimitOrderExecution() {
        OrderTypeDefinition orderTypeDefinition = getOrderTypeDefinition(OrderType.LIMIT);
        if (orderTypeDefinition == null) {
            return null;
        }
        if (orderTypeDefinition.isTimeInForceSupported(TimeInForce.IMMEDIATE_OR_CANCEL)) {
            return TimeInForce.IMMEDIATE_OR_CANCEL;
        } else if (orderTypeDefinition.isTimeInForceSupported(TimeInForce.FILL_OR_KILL)) {
            return TimeInForce.FILL_OR_KILL;
        }

        return null;
    }

    /**
     * Maps the requested TIF to one the exchange accepts. IOC falls back to FOK, and GTC falls
     * back to DAY. Any other requested TIF, or no limit definition, gives null. For example,
     * requesting GTC where only DAY is allowed returns DAY.
     */
    public TimeInForce getTimeInForceForLimitOrderExecution(TimeInForce timeInForce) {
        OrderTypeDefinition orderTypeDefinition = getOrderTypeDefinition(OrderType.LIMIT);
        if (orderTypeDefinition != null) {
            if (timeInForce == TimeInForce.IMMEDIATE_OR_CANCEL) {
                if (orderTypeDefinition.isTimeInForceSupported(TimeInForce.IMMEDIATE_OR_CANCEL))
                    return TimeInForce.IMMEDIATE_OR_CANCEL;
                else if (orderTypeDefinition.isTimeInForceSupported(TimeInForce.FILL_OR_KILL))
                    return TimeInForce.FILL_OR_KILL;
            } else if (timeInForce == TimeInForce.GOOD_TILL_CANCEL) {
                if (orderTypeDefinition.isTimeInForceSupported(TimeInForce.GOOD_TILL_CANCEL))
                    return TimeInForce.GOOD_TILL_CANCEL;
                else if (orderTypeDefinition.isTimeInForceSupported(TimeInForce.DAY))
                    return TimeInForce.DAY;
            }
        }

        return null;
    }

    public static class OrderTypeDefinition {

        private OrderType orderType;

        /**
         * Bit n is set when the TimeInForce with ordinal n is accepted. For example, ordinal 3
         * sets 1L<<3 = 8.
         */
        private long timeInForces;

        public OrderTypeDefinition() {
        }

        public OrderTypeDefinition(OrderType orderType, TimeInForce ... timeInForces) {
            setOrderType(orderType);
            setTimeInForces(timeInForces);
        }

        public OrderType getOrderType() {
            return orderType;
        }

        public void setOrderType(OrderType orderType) {
            this.orderType = orderType;
        }

        private void setTimeInForces(TimeInForce[] timeInForces) {
            // A null array marks every TIF as supported by setting all 64 bits. An empty array
            // leaves the mask at 0, so none are supported.
            if (timeInForces == null)
                this.timeInForces = 0xFFFFFFFFFFFFFFFFL;
            else {
                this.timeInForces = 0;

                for (int i = 0; i < timeInForces.length; i++) {
                    this.timeInForces |= (1L << timeInForces[i].ordinal());
                }
            }
        }

        public void setTimeInForces(List<TimeInForce> timeInForces) {
            // This follows the same null and empty rules as the array form.
            if (timeInForces == null)
                this.timeInForces = 0xFFFFFFFFFFFFFFFFL;
            else {
                this.timeInForces = 0;

                for (int i = 0; i < timeInForces.size(); i++) {
                    this.timeInForces |= (1L << timeInForces.get(i).ordinal());
                }
            }
        }

        public boolean isTimeInForceSupported(TimeInForce timeInForce) {
            assert timeInForce != null;
            return (timeInForces & (1L << timeInForce.ordinal())) != 0L;
        }

        @Override
        public String toString() {
            AsciiStringBuilder result = new AsciiStringBuilder();
            result.append(orderType).append(' ');

            boolean needComma = false;
            // Supported TIFs are listed in enum declaration order after the order type, separated
            // by commas.
            for (TimeInForce tif : TimeInForce.values()) {
                if (isTimeInForceSupported(tif)) {
                    if (needComma)
                        result.append(',');
                    else
                        needComma = true;
                    result.append(tif);
                }
            }

            return result.toString();
        }
    }

    @Override
    public String toString() {
        return exchangeName;
    }
}
