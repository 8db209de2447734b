/*
 * A qualifier annotation that carries a name and is visible at runtime; value defaults to "".
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime, and meta-annotated with Qualifier.
 */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Named {

	String value() default "";

}
