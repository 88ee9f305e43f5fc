// Small replacement for outside code: event: fill.
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;

public interface OrderTradeReportEvent extends OrderEvent {
    @Decimal long getTradePrice();
    boolean hasTradePrice();
    @Decimal long getTradeQuantity();
    boolean hasTradeQuantity();
    @Decimal long getCommission();
}
