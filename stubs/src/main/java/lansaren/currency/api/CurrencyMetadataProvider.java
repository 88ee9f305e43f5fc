// Small replacement for outside code: currency metadata.
package lansaren.currency.api;

public interface CurrencyMetadataProvider {
}
