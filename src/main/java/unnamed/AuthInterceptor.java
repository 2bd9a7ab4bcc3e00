/*
 * An HTTP interceptor that signs each request with the current session's credentials and, on a
 * 401, tries one session recovery and at most one retry. Credentials come from TokenManager
 * through credentialsLoader, and refreshHandler wraps TokenManager.recoverFromUnauthorized.
 * sessionFilter, when set, restricts which account scope may be used. A missing, changed or
 * mismatched session makes the request fail with UnauthorizedSessionException instead of being
 * sent.
 */
package unnamed;

import java.io.IOException;
import java.util.UUID;

import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class AuthInterceptor implements Interceptor {
    public final Function0<RefreshCredentials> credentialsLoader;
    public final Function2<RefreshCredentials, Continuation<? super RefreshResult>, Object> refreshHandler;
    public final Function0<String> deviceIdProvider;
    public final AccountScope sessionFilter;

    public AuthInterceptor(AccountScope sessionFilter, int flags) {
        Function0<RefreshCredentials> credentialsLoader = TokenManager::loadCredentials;
        Function2<RefreshCredentials, Continuation<? super RefreshResult>, Object> refreshHandler = TokenManager.INSTANCE::recoverToken;
        Function0<String> deviceIdProvider = SecureStorage::getOrCreateDeviceId;
        // Flag bit 8 drops the given scope, so credentials of any scope are accepted.
        AccountScope scopeToUse = (flags & 8) != 0 ? null : sessionFilter;
        this.credentialsLoader = credentialsLoader;
        this.refreshHandler = refreshHandler;
        this.deviceIdProvider = deviceIdProvider;
        this.sessionFilter = scopeToUse;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        try {
            // A request may carry an AuthRequestContext tag pinning the credentials it was built
            // for; without one, the currently loaded credentials become the reference.
            AuthRequestContext requestContext = chain.request().tag(AuthRequestContext.class);
            RefreshCredentials originalCredentials;
            if (requestContext == null || requestContext.credentials == null) {
                originalCredentials = this.credentialsLoader.invoke();
                if (originalCredentials == null) {
                    throw new UnauthorizedSessionException();
                }
            } else {
                originalCredentials = requestContext.credentials;
            }

            // Credentials are loaded again and kept only if they belong to the same session as the
            // reference, so a request built for one session is never sent with another session's
            // tokens.
            RefreshCredentials credentials = this.credentialsLoader.invoke();
            if (credentials != null) {
                Object sameSession;
                if (!credentials.isSameSession(originalCredentials)) {
                    sameSession = null;
                } else {
                    sameSession = credentials;
                }

                credentials = (RefreshCredentials)sameSession;
                if (credentials != null) {
                    if (this.sessionFilter == null || credentials.scope == this.sessionFilter) {
                        // A null urlMatcher allows any URL.
                        if (credentials.urlMatcher == null || credentials.urlMatcher.matches(chain.request().url().toString())) {
                            Response response = chain.proceed(this.signRequest(chain.request(), credentials));
                            if (response.code() == 401) {
                                RequestBody body = chain.request().body();
                                // Recovery is attempted only for replayable bodies: one-shot or
                                // duplex bodies, and canceled calls, get the 401 response back
                                // unchanged.
                                if (body == null || !body.isOneShot()) {
                                    body = chain.request().body();
                                    if ((body == null || !body.isDuplex()) && !chain.call().isCanceled()) {
                                        RefreshResult refreshResult;
                                        try {
                                            final RefreshCredentials stale = credentials;
                                            // Recovery blocks this thread until it produces a
                                            // RefreshResult; any exception closes the 401 response
                                            // and is rethrown wrapped in an IOException.
                                            refreshResult = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> this.refreshHandler.invoke(stale, continuation));
                                        } catch (Exception e) {
                                            response.close();
                                            throw new IOException("Token recovery failed", e);
                                        }

                                        if (refreshResult == RefreshResult.Failed) {
                                            response.close();
                                            throw new TokenRefreshUnavailableException("Token refresh temporarily unavailable");
                                        } else {
                                            RefreshCredentials freshCredentials = this.credentialsLoader.invoke();
                                            // The call may have been canceled while recovery was
                                            // blocking, so this is checked again before any retry.
                                            if (chain.call().isCanceled()) {
                                                response.close();
                                                throw new IOException("Canceled");
                                            } else {
                                                // SessionChanged, or fresh credentials from a
                                                // different session, end the request with
                                                // UnauthorizedSessionException; if no fresh
                                                // credentials were loaded, the 401 response is
                                                // returned instead.
                                                if (refreshResult != RefreshResult.SessionChanged && (freshCredentials == null || freshCredentials.isSameSession(originalCredentials))) {
                                                    // Retries only when the access token really changed
                                                    // and recovery reported Refreshed or NotNeeded. For
                                                    // example, NotNeeded with a new token retries once,
                                                    // while Refreshed with the same token returns the
                                                    // 401. The retried response is returned whatever its
                                                    // code.
                                                    if (freshCredentials != null && !freshCredentials.accessToken.equals(credentials.accessToken)) {
                                                        RefreshResult[] retryableResults = new RefreshResult[]{RefreshResult.Refreshed, RefreshResult.NotNeeded};
                                                        if (ArraysKt.toSet(retryableResults).contains(refreshResult)) {
                                                            response.close();
                                                            return chain.proceed(this.signRequest(chain.request(), freshCredentials));
                                                        }
                                                    }

                                                    return response;
                                                } else {
                                                    response.close();
                                                    throw new UnauthorizedSessionException();
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            return response;
                        } else {
                            throw new UnauthorizedSessionException();
                        }
                    } else {
                        throw new UnauthorizedSessionException();
                    }
                } else {
                    throw new UnauthorizedSessionException();
                }
            } else {
                throw new UnauthorizedSessionException();
            }
        } catch (Throwable thrown) {
            // Exceptions thrown inside the try, including the interceptor's own, pass through
            // unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    public final Request signRequest(Request request, RefreshCredentials credentials) {
        // A fresh millisecond timestamp and a random request id are made on every call, so a
        // retried request gets new values and a new signature.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String requestId = UUID.randomUUID().toString();
        requestId.getClass();

        Request.Builder builder = request.newBuilder();
        String appId = credentials.appId;
        builder.addHeader("AppID", appId);
        String auid = credentials.auid;
        builder.addHeader("AUID", auid);
        builder.addHeader("Timestamp", timestamp);
        builder.addHeader("RequestID", requestId);
        // The signature covers the app id, signing key, AUID, request id and timestamp, the same
        // values sent in the headers above, apart from the key.
        String signature = RequestSigner.sign(appId, credentials.appKey, auid, requestId, timestamp);
        builder.addHeader("Signature", signature);
        builder.addHeader("Authorization", "Bearer ".concat(credentials.accessToken));

        String deviceId = this.deviceIdProvider.invoke();
        // The provider's device id goes through the credentials' resolveDeviceId before it is
        // sent.
        builder.addHeader("X-Device-ID", credentials.resolveDeviceId(deviceId));
        builder.addHeader("Accept", "application/json");
        return builder.build();
    }

    // rethrows checked exceptions that the interface method does not declare
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
