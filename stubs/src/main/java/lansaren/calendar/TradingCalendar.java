// Small replacement for outside code: a trading calendar.
package lansaren.calendar;

public interface TradingCalendar {
}
