package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the annotated method with the given value.
 */
@Documented @Target(ElementType.METHOD) @Retention(RetentionPolicy.RUNTIME)
public @interface Tagged {
  /**
   * An empty string is the value when the annotation gives none.
   */
  String value() default "";
}
