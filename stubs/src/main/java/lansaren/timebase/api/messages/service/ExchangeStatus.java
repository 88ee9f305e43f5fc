// Small replacement for outside code: status of an exchange.
package lansaren.timebase.api.messages.service;

public class ExchangeStatus {
}
