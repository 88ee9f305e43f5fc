// Small replacement for outside code: reasons an order request is invalid.
package lansaren.ember.service.valid;

import lansaren.anvil.util.ReusableException;

public class InvalidOrderException extends ReusableException {
    public static final InvalidOrderException DUPLICATE_MODIFY_ORDER_ID = new InvalidOrderException("Duplicate modify order id");
    public static final InvalidOrderException MISSING_CORRELATION_ORDER_ID = new InvalidOrderException("Missing correlation order id");
    public static final InvalidOrderException MISSING_ORDER_ID = new InvalidOrderException("Missing order id");
    public static final InvalidOrderException MISSING_ORIGINAL_ORDER_ID = new InvalidOrderException("Missing original order id");

    public InvalidOrderException(String message) {
        super(message);
    }
}
