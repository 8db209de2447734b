package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime, and meta-annotated with TypeTargetAnnotation.
 */
@TypeTargetAnnotation
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface NamedAnnotation {

	String label() default "";

}
