// Small replacement for outside code: an exception without a stack trace.
package lansaren.anvil.util;

public class ReusableException extends RuntimeException {
    public ReusableException(String message) {
        super(message, null, false, false);
    }

    public CharSequence getMessageCharSequence() {
        return getMessage();
    }
}
