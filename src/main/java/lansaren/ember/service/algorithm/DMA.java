/*
 * Marker annotation for types, retained at runtime and carrying no members.
 */
package lansaren.ember.service.algorithm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ({ElementType.TYPE})
@Retention (RetentionPolicy.RUNTIME)
public @interface DMA {
}
