// Small replacement for outside code: fees of one exchange by symbol.
package lansaren.ember.service.fees;

import com.epam.deltix.dfp.Decimal;

public interface FeeScheduleLookup {
    /** NULL when no fee is set for the symbol. */
    @Decimal long getMakerFee(CharSequence symbol);
    @Decimal long getTakerFee(CharSequence symbol);
}
