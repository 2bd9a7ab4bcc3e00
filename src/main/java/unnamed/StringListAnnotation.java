/*
 * Annotation kept at runtime that carries an array of strings, which can be read through
 * reflection.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface StringListAnnotation {
    String[] value();
}
