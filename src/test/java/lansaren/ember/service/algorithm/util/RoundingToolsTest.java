package lansaren.ember.service.algorithm.util;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.ember.message.trade.Side;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 6/7 rule: values on the grid stay, a zero step or a NULL value leaves the value unchanged. */
class RoundingToolsTest {
    @Test
    void gridValuesAndUnusableStepsStay() {
        long p = Decimal64Utils.parse("100.2"), step = Decimal64Utils.parse("0.1");
        assertEquals(p, RoundingTools.roundPrice(p, Side.BUY, step));
        assertEquals(p, RoundingTools.roundPrice(p, Side.SELL, step));
        assertEquals(p, RoundingTools.roundQuantity(p, step));
        assertEquals(p, RoundingTools.roundPrice(p, Side.SELL, Decimal64Utils.ZERO));
        assertEquals(p, RoundingTools.roundQuantity(p, Decimal64Utils.ZERO));
        assertTrue(Decimal64Utils.isNull(RoundingTools.roundPrice(Decimal64Utils.NULL, Side.BUY, step)));
    }
}
