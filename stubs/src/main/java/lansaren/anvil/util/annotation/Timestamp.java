// Small replacement for outside code: marks a long holding epoch milliseconds.
package lansaren.anvil.util.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface Timestamp {
}
