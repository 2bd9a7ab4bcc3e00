/*
 * Operations one HTTP exchange codec offers: writing request headers and body, flushing and
 * finishing the request, reading response headers, length and body, and cancelling.
 */
package unnamed;

public interface StreamCodec {
  ResponseSource openResponse(HttpResponse response);

  void finishRequest();

  long contentLength(HttpResponse response);

  void cancel();

  ResponseBuilder readResponseHeaders(boolean expectContinue);

  ExchangeCodecHolder connection();

  RequestSink createRequestBody(HttpRequest request, long contentLength);

  void writeRequestHeaders(HttpRequest request);

  void flushRequest();
}
