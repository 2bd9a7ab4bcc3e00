/*
 * Refreshes a session's credentials for a RefreshCredentials and makes sure that concurrent callers
 * holding the same credentials share one running refresh. refreshIfNeeded checks, under lock,
 * whether the request still matches the current session and whether a refresh is needed at all. It
 * then either reuses the cached Deferred or starts a new async task on its own IO scope.
 * refreshSession runs the login outside the lock, then sorts the result under the lock against the
 * credentials that are current by then. Credentials that have changed meanwhile are reported as
 * SessionChanged rather than treated as a failure or an expiry.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

class CredentialRefresher(
    val credentialsProvider: CallableAdapter,
    val refreshNeededCheck: ExpirationValidator,
    val loginAction: ReferenceInvoker,
    val onSessionRefreshed: ReferenceInvoker,
    val onAuthExpired: UnitAction,
    val lock: Any,
    val onSessionChanged: SessionChangeCallback
) {

    /**
     * Holds the in-flight refresh together with the credentials it was started for. It is read and
     * replaced only while holding refreshLock.
     */
    var cachedRefresh: CachedRefresh? = null
    /**
     * Because the scope uses a SupervisorJob, one failed refresh does not cancel the scope or
     * later refreshes.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val refreshLock = Any()

    companion object {

        @JvmStatic
        suspend fun refreshSession(
            refresher: CredentialRefresher,
            request: RefreshCredentials
        ): RefreshOutcome {
            val loginResult: AuthResult = try {
                // The login runs without holding the lock. Cancellation is rethrown so it still
                // propagates, and any other exception becomes AuthFailure.
                refresher.loginAction.invoke(request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AuthFailure
            }

            return synchronized(refresher.lock) {
                // Comparing with the credentials that are current now stops a slow login from
                // overwriting a session that was replaced in the meantime.
                if (refresher.credentialsProvider.invoke() != request) {
                    // The session changed meanwhile; this is not an expiry.
                    if (loginResult is LoginFailure && !loginResult.token.isBlank()) {
                        refresher.onSessionChanged.invoke(request, loginResult)
                    }
                    RefreshOutcome.SessionChanged
                } else when (loginResult) {
                    is LoginFailure -> if (loginResult.token.isBlank()) RefreshOutcome.Failed else {
                        refresher.onSessionRefreshed.invoke(loginResult.token, loginResult.payload)
                        RefreshOutcome.Refreshed
                    }

                    AuthFailure -> RefreshOutcome.Failed
                    ExpiredResult -> {
                        refresher.onAuthExpired.invoke()
                        RefreshOutcome.AuthExpired
                    }
                }
            }
        }
    }

    suspend fun refreshIfNeeded(
        request: RefreshCredentials,
        force: Boolean
    ): Any? {
        var requestedDeferred: Deferred<*>? = null

        synchronized(lock) {
            // Checks run in order, and the first one that fails decides the outcome. Missing
            // credentials come first, then a different session, then an access token that has
            // already changed.
            val current = credentialsProvider.invoke() ?: return RefreshOutcome.NoCredentials

            // A different session is active now.
            if (!current.isSameSession(request)) {
                return RefreshOutcome.SessionChanged
            }

            // The access token already changed since this request was made.
            if (current.accessToken != request.accessToken) {
                return RefreshOutcome.NotNeeded
            }

            // Unless forced, refresh only when the check says the token needs it.
            if (!force && !(refreshNeededCheck.invoke(current.accessToken) as Boolean)) {
                return RefreshOutcome.NotNeeded
            }

            // A refresh can only start with a non-blank refresh token.
            if (current.refreshToken.isBlank()) {
                return RefreshOutcome.NoCredentials
            }

            // Share one running refresh between callers with the same credentials.
            synchronized(refreshLock) {
                val cachedMatchedRequest = cachedRefresh?.takeIf {
                    it.credentials == current
                }
                // A cached refresh is reused only if it was started for credentials equal to the
                // current ones. Otherwise a new async refresh replaces the cached one.
                if (cachedMatchedRequest != null) {
                    requestedDeferred = cachedMatchedRequest.deferred
                } else {
                    val refreshDeferred = scope.async(
                        block = CoroutineTask(
                            this, current, null, 21
                        )
                    )
                    cachedRefresh = CachedRefresh(
                        current, refreshDeferred
                    )
                    refreshDeferred.invokeOnCompletion(
                        DispatchLambda(
                            this, 24, refreshDeferred
                        )
                    )
                    requestedDeferred = refreshDeferred
                }
            }
        }

        // The await happens after both locks are released, so waiting callers do not block other
        // threads from checking or starting refreshes.
        return (requestedDeferred as Deferred<*>).await()
    }
}
