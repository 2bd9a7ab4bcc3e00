/*
 * Base for converter factories: subclasses must build request-body converters, and response
 * conversion yields null unless overridden.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public abstract class ConverterFactory {
    public Converter createResponseConverter(final Type returnType, final Annotation[] annotations) {
        return null;
    }

    public abstract Converter createRequestBodyConverter(Type type, Annotation[] typeParameters, Retrofit requestContext);
}
