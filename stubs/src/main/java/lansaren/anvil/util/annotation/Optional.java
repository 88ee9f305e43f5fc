// Small replacement for outside code: marks an optional field.
package lansaren.anvil.util.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Optional {
}
