/*
 * Runtime-visible annotation with a path, a mandatory method string and a body flag.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HttpRoute {
  String path() default "";

  String method();

  boolean hasBody() default false;
}
