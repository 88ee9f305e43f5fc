// Small replacement for outside code: a settable event: fill.
package lansaren.ember.message.trade;

public class MutableOrderTradeReportEvent extends MutableOrderEvent implements OrderTradeReportEvent {
}
