/*
 * Base for converter factories: subclasses must build request-body converters, and response
 * conversion yields null unless overridden.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public abstract class ConverterFactory {
    public Converter createResponseConverter(final Type returnType, final Annotation[] annotations) {
        return null;
    }

    public abstract Converter createRequestBodyConverter(Type type, Annotation[] typeParameters, RequestContext requestContext);
}
