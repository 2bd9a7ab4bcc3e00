/*
 * Holds an immutable description of one HTTP service method, copied field by field from a
 * RequestFactoryBuilder. It records the verb, relative URL, headers, content type, body, form and
 * multipart flags, per-parameter handlers, and whether the method suspends.
 */
package unnamed;
import okhttp3.MediaType;

import java.lang.reflect.Method;

public final class RemoteMethod {
  public final MigrationHelper[] parameterHandlers;
  public final MediaType contentType;
  public final boolean hasBody;
  public final boolean formEncoded;
  public final boolean multipart;
  public final String relativeUrl;
  public final HeaderList headers;
  public final boolean suspending;
  public final String httpMethod;
  public final Method method;
  public final RequestFactory requestFactory;

  public RemoteMethod(RequestFactoryBuilder builder) {
    method = builder.method;
    // requestFactory is taken from the builder's client rather than from the builder itself.
    requestFactory = builder.client.requestFactory;
    httpMethod = builder.httpMethod;
    relativeUrl = builder.relativeUrl;
    headers = builder.headers;
    contentType = builder.contentType;
    hasBody = builder.hasBody;
    formEncoded = builder.formEncoded;
    multipart = builder.multipart;
    // Only the array reference is assigned, so this array is shared with the builder.
    parameterHandlers = builder.parameterHandlers;
    suspending = builder.suspending;
  }
}
