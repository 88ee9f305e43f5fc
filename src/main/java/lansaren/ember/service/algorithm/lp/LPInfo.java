/*
 * Runtime view of one liquidity provider. It pairs the static ExchangeInfo, which it delegates all
 * capability queries to, with the mutable session status and a count of rejects. The status starts
 * as DISCONNECTED. Each status update logs connect or disconnect and zeroes the reject counter.
 */
package lansaren.ember.service.algorithm.lp;

import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.SessionStatus;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.gflog.Log;

public class LPInfo {

    private final Log logger;

    private final ExchangeInfo exchangeInfo;

    private SessionStatus status = SessionStatus.DISCONNECTED;
    private long rejectsCounter = 0L;

    public LPInfo(ExchangeInfo exchangeInfo, Log logger) {
        this.exchangeInfo = exchangeInfo;
        this.logger = logger;
    }

    public long getExchangeId() {
        return exchangeInfo.getExchangeId();
    }

    public boolean isConnected() {
        return status == SessionStatus.CONNECTED;
    }

    /**
     * Logging and the counter reset happen on every call, even when the status is unchanged. Any
     * status other than CONNECTED is logged as a disconnect.
     */
    protected void updateStatus(SessionStatus status) {
        assert status != null;

        if (this.status != status) {
            this.status = status;
        }

        if (isConnected()) {
            logger.info().append("Connected to exchange ").append(exchangeInfo.getExchangeName()).commit();
        } else {
            logger.warn().append("Disconnected from exchange ").append(exchangeInfo.getExchangeName()).commit();
        }

        resetRejectsCounter();
    }

    public long getRejectsCounter() {
        return rejectsCounter;
    }

    /**
     * Returns the count after incrementing, so the first reject after a reset returns 1.
     */
    public long incrementRejectsCounter() {
        return ++this.rejectsCounter;
    }

    public void resetRejectsCounter() {
        rejectsCounter = 0L;
    }

    public boolean acceptsQuoteId() {
        return exchangeInfo.isAcceptsQuoteId();
    }

    public boolean acceptsSettlementDate() {
        return exchangeInfo.isAcceptsSettlementDate();
    }

    public boolean isLocal() {
        return exchangeInfo.isLocal();
    }

    public String getExchangeName() {
        return exchangeInfo.getExchangeName();
    }

    public String getLansarenVendorId() {
        return exchangeInfo.getLansarenVendorId();
    }

    public boolean isOrderSupported(OrderType orderType, TimeInForce timeInForce) {
        return exchangeInfo.isOrderSupported(orderType, timeInForce);
    }

    public boolean isSupportForExecution(OrderType orderType, TimeInForce timeInForce) {
        return exchangeInfo.isSupportForExecution(orderType, timeInForce);
    }

    public ExchangeInfo getExchangeInfo() {
        return exchangeInfo;
    }

    @Override
    public String toString() {
        return getExchangeName();
    }
}
