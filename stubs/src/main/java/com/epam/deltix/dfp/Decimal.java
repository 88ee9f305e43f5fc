// Small replacement for outside code: marks a long holding a decimal number.
package com.epam.deltix.dfp;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface Decimal {
}
