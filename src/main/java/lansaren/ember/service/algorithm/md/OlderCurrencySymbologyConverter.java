/*
 * Converts currency pair symbols between the six-letter form and the form with a slash after the
 * third letter, in both directions.
 */
package lansaren.ember.service.algorithm.md;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.gflog.Log;

import java.util.List;

class OlderCurrencySymbologyConverter {
    /**
     * Symbols that already contain a slash pass through, and six-character symbols get a slash
     * inserted, so EURUSD becomes EUR/USD; other lengths are logged and kept, so the result has
     * one entry per input.
     */
    static String[] convertFromDeprecatedSymbology (List<String> symbols, Log log) {
        String[] result = new String[symbols.size()];
        for (int i = 0; i < symbols.size(); i ++) {
            String symbol = symbols.get(i);
            if (!symbol.contains("/")) {
                if (symbol.length() == 6) {
                    symbol = symbol.substring(0, 3) + '/' + symbol.substring(3);
                } else {
                    log.warn("Can't figure out how to convert symbol \"%s\" to new symbology").with(symbol);
                }
            }
            result[i] = symbol;
        }
        return result;
    }

    static CharSequence convertToDeprecatedSymbology (CharSequence symbol) {
        if (CharSequenceUtil.contains(symbol, "/")) {
            String s = CharSequenceUtil.toString(symbol);
            // Drops the character at index 3 and expects the slash there, so EUR/USD becomes
            // EURUSD.
            return s.substring(0, 3) + s.substring(4);
        }
        return symbol;
    }
}
