/*
 * Network interceptor whose behaviour is picked by mode. Mode 0 answers from or revalidates
 * against a cached response, then attaches stripped cache and network copies to the result. Mode 1
 * finds a healthy connection, opens an Exchange on the call and passes it down the chain. Any
 * other mode signs the request with stored credentials and adds auth headers; it sends the request
 * on unchanged when any credential is missing. Every path that does not throw continues through
 * chain.proceed, except the cache-only answers of mode 0.
 */
package unnamed;
import okhttp3.OkHttpClient;
import okhttp3.internal.connection.Exchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public final class RequestInterceptor implements ChainInterceptor {
    /**
     * 0 selects caching, 1 selects connecting, and any other value selects auth header signing.
     */
    public final int mode;
    /**
     * Shared instance for the connect step.
     */
    public static final RequestInterceptor CONNECT = new RequestInterceptor(1);

    public RequestInterceptor(int i) {
        this.mode = i;
    }

    @Override
    public final HttpResponse intercept(InterceptorChain chain) {
        int i = this.mode;
        okhttp3.Request httpRequest = chain.request;
        switch (i) {
            case 0:
                System.currentTimeMillis();
                RatingBarHelper strategy = new RatingBarHelper(httpRequest, 7, null);
                // An only-if-cached request gets a strategy with no network request, so it is
                // never sent over the network.
                if (httpRequest.cacheControl().onlyIfCached) {
                    strategy = new RatingBarHelper(null, 7, null);
                }
                okhttp3.Request networkRequest = (okhttp3.Request) strategy.first;
                HttpResponse httpResponse = (HttpResponse) strategy.second;
                // There is neither a network request nor a cached response to use, so a synthetic
                // 504 with empty headers and an empty body is returned without touching the
                // network.
                if (networkRequest == null && httpResponse == null) {
                    ArrayList arrayList = new ArrayList(20);
                    HttpProtocol protocol = HttpProtocol.HTTP_1_1;
                    int code = 504;
                    String message = "Unsatisfiable Request (only-if-cached)";
                    long currentTimeMillis = System.currentTimeMillis();
                    HeaderList headerList = new HeaderList((String[]) arrayList.toArray(new String[0]));
                    EmptyResponseBody body = ByteArrayConstants.EMPTY_BODY;
                    httpResponse = new HttpResponse(httpRequest, protocol, message, code, null, headerList, body, null, null, null, -1L, currentTimeMillis, null);
                } else if (networkRequest == null) {
                    ResponseBuilder cacheBuilder = httpResponse.newBuilder();
                    HttpResponse cacheCopy = ImageLoaderProvider.stripBody(httpResponse);
                    ResponseBuilder.checkResponse(cacheCopy, "cacheResponse");
                    cacheBuilder.cacheResponse = cacheCopy;
                    httpResponse = cacheBuilder.build();
                } else {
                    // The request continues down the chain; everything after this point works on
                    // the network's answer.
                    HttpResponse networkResponse = chain.proceed(networkRequest);
                    if (httpResponse != null) {
                        // A 304 means the cached copy is still valid, so its headers are merged
                        // with the fresh ones.
                        if (networkResponse.code == 304) {
                            ResponseBuilder mergedBuilder = httpResponse.newBuilder();
                            HeaderList cachedHeaders = httpResponse.headers;
                            HeaderList networkHeaders = networkResponse.headers;
                            ArrayList arrayList2 = new ArrayList(20);
                            int size = cachedHeaders.size();
                            for (int index = 0; index < size; index++) {
                                String name = cachedHeaders.name(index);
                                String value = cachedHeaders.value(index);
                                // A cached header is dropped when it is a Warning whose value
                                // starts with "1". Otherwise it is kept when it is one of the
                                // three content headers, is not end-to-end, or is absent from the
                                // network response. For example, a cached Content-Type survives
                                // even when the 304 repeats it.
                                if ((!"Warning".equalsIgnoreCase(name) || !StringChecks.startsWith(value, "1", false))
                                        && ("Content-Length".equalsIgnoreCase(name) || "Content-Encoding".equalsIgnoreCase(name)
                                        || "Content-Type".equalsIgnoreCase(name) || !ImageLoaderProvider.isEndToEnd(name)
                                        || networkHeaders.get(name) == null)) {
                                    arrayList2.add(name);
                                    arrayList2.add(StringUtils.trim(value).toString());
                                }
                            }
                            int size2 = networkHeaders.size();
                            for (int index = 0; index < size2; index++) {
                                String name = networkHeaders.name(index);
                                // Network headers are added only when end-to-end and not one of
                                // the three content headers, so a cached Content-Length is never
                                // overridden by the 304. A header dropped from the cache list
                                // above is thereby replaced by its network copy.
                                if (!"Content-Length".equalsIgnoreCase(name) && !"Content-Encoding".equalsIgnoreCase(name) && !"Content-Type".equalsIgnoreCase(name) && ImageLoaderProvider.isEndToEnd(name)) {
                                    String value = networkHeaders.value(index);
                                    arrayList2.add(name);
                                    arrayList2.add(StringUtils.trim(value).toString());
                                }
                            }
                            String[] namesAndValues = (String[]) arrayList2.toArray(new String[0]);
                            HeadersBuilder headersBuilder = new HeadersBuilder();
                            CollectionHelpers.addAll(headersBuilder.namesAndValues, namesAndValues);
                            mergedBuilder.headers = headersBuilder;
                            // The timestamps come from the network exchange, not from the time the
                            // cached copy was stored.
                            mergedBuilder.sentRequestAtMillis = networkResponse.sentRequestAtMillis;
                            mergedBuilder.receivedResponseAtMillis = networkResponse.receivedResponseAtMillis;
                            HttpResponse cacheCopy = ImageLoaderProvider.stripBody(httpResponse);
                            ResponseBuilder.checkResponse(cacheCopy, "cacheResponse");
                            mergedBuilder.cacheResponse = cacheCopy;
                            HttpResponse networkCopy = ImageLoaderProvider.stripBody(networkResponse);
                            ResponseBuilder.checkResponse(networkCopy, "networkResponse");
                            mergedBuilder.networkResponse = networkCopy;
                            mergedBuilder.build();
                            HttpResponseBody networkBody = networkResponse.body;
                            networkBody.close();
                            throw null;
                        }
                        // The cached response is not used when the status is anything other than
                        // 304, so its body is closed quietly to release it.
                        HttpResponseBody cachedBody = httpResponse.body;
                        if (cachedBody != null) {
                            ByteArrayConstants.closeQuietly(cachedBody);
                        }
                    }
                    // The returned response is the network one, with stripped cache and network
                    // copies attached; each is passed through checkResponse under its field name.
                    ResponseBuilder resultBuilder = networkResponse.newBuilder();
                    HttpResponse cacheCopy = ImageLoaderProvider.stripBody(httpResponse);
                    ResponseBuilder.checkResponse(cacheCopy, "cacheResponse");
                    resultBuilder.cacheResponse = cacheCopy;
                    HttpResponse networkCopy = ImageLoaderProvider.stripBody(networkResponse);
                    ResponseBuilder.checkResponse(networkCopy, "networkResponse");
                    resultBuilder.networkResponse = networkCopy;
                    httpResponse = resultBuilder.build();
                }
                return httpResponse;
            case 1:
                HttpCall httpCall = chain.call;
                // Under the call's lock, the call must still be active and must have no request or
                // response body exchange already open.
                synchronized (httpCall) {
                    if (!httpCall.active) {
                        throw new IllegalStateException("released".toString());
                    }
                    if (httpCall.responseBodyOpen) {
                        throw new IllegalStateException("Check failed.");
                    }
                    if (httpCall.requestBodyOpen) {
                        throw new IllegalStateException("Check failed.");
                    }
                }
                ConnectionFinder connectionFinder = httpCall.connectionFinder;
                OkHttpClient client = httpCall.client;
                StreamCodec codec;
                try {
                    // lets the checked IOException below be caught
                    if (false) {
                        throw (IOException) null;
                    }
                    // Connection health checks use the chain's three timeouts and the client's
                    // ping interval and retry setting. The last flag is true for any method other
                    // than GET.
                    codec = connectionFinder.findHealthyConnection(chain.connectTimeout, chain.readTimeout, chain.writeTimeout, client.pingIntervalMillis, client.retryOnConnectionFailure, !ObjectUtils.areEqual((String) chain.request.method, "GET")).newCodec(client, chain);
                } catch (RouteFailureException e) {
                    // The route failure's last exception is recorded, and the original exception
                    // is rethrown as is.
                    connectionFinder.trackFailure(e.lastException);
                    throw e;
                } catch (IOException e2) {
                    // Any other I/O error is recorded and wrapped, so callers see only
                    // RouteFailureException from connecting.
                    connectionFinder.trackFailure(e2);
                    throw new RouteFailureException(e2);
                }
                Exchange exchange = new Exchange(httpCall, httpCall.eventListener, connectionFinder, codec);
                // The exchange is stored both as the interceptor-scoped one and as the call's
                // current one.
                httpCall.interceptorScopedExchange = exchange;
                httpCall.exchange = exchange;
                synchronized (httpCall) {
                    // Both body flags are set under the same lock that checked them, which marks
                    // the exchange as open for the checks at the top of this branch on the call's
                    // next connect.
                    httpCall.requestBodyOpen = true;
                    httpCall.responseBodyOpen = true;
                }
                if (!httpCall.canceled) {
                    // The rest of the chain gets a copy of this chain that carries the new
                    // exchange, so later interceptors can write and read through it.
                    return InterceptorChain.copy(chain, 0, exchange, null, 61).proceed(chain.request);
                }
                Logger3.fail("Canceled");
                return null;
            default:
                // All four credentials come from SecureStorage; a null or empty value for any one
                // of them skips signing entirely.
                String appId = SecureStorage.store().decodeString("app_id");
                String appKey = SecureStorage.store().decodeString("app_key");
                String auid = SecureStorage.store().decodeString("auid");
                String accessToken = SecureStorage.store().decodeString("access_token");
                if (appId == null || appId.length() == 0 || appKey == null || appKey.length() == 0 || auid == null || auid.length() == 0 || accessToken == null || accessToken.length() == 0) {
                    AppLogger.tree.w("Auth info incomplete, skipping auth headers");
                    return chain.proceed(httpRequest);
                }
                // Timestamp is the current time in milliseconds as decimal text, and RequestID is
                // a fresh random UUID per call. Both feed the signature together with appId,
                // appKey and auid; appKey itself is never sent as a header.
                String timestamp = String.valueOf(System.currentTimeMillis());
                String requestId = UUID.randomUUID().toString();
                String sign = MigrationHelper.computeSignature(appId, appKey, auid, requestId, timestamp);
                // Request.Builder.header replaces any existing header of the same name, so a
                // retried request is not sent with duplicate auth headers.
                okhttp3.Request.Builder requestBuilder = httpRequest.newBuilder();
                requestBuilder.header("AppID", appId);
                requestBuilder.header("AUID", auid);
                requestBuilder.header("Timestamp", timestamp);
                requestBuilder.header("RequestID", requestId);
                requestBuilder.header("Signature", sign);
                // For a token "abc" the header value is "Bearer abc".
                requestBuilder.header("Authorization", "Bearer ".concat(accessToken));
                requestBuilder.header("X-Device-ID", SecureStorage.deviceId());
                requestBuilder.header("Accept", "application/json");
                return chain.proceed(requestBuilder.build());
        }
    }
}
