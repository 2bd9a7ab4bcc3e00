package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Refreshes the stored access token when [tokenValidator] reports that a refresh is needed, or
 * always when forced (a request that the server refused).
 *
 * Only one refresh runs at a time; concurrent callers get [RefreshResult.AlreadyRefreshing].
 * Credentials are read again once the flag is held. [CancellationException] is rethrown,
 * any other exception yields [RefreshResult.Failed], and the flag is always cleared afterwards.
 * A refresh answered after the credentials changed yields [RefreshResult.SessionChanged]; its new
 * tokens go to [onSessionChanged].
 */
class TokenRefreshCoordinator(
    val credentialsProvider: () -> RefreshCredentials?,
    val tokenValidator: (String) -> Boolean,
    val refreshFunction: suspend (RefreshCredentials) -> TokenRefreshResult,
    val onRefreshed: (String, String?) -> Unit,
    val onAuthExpired: () -> Unit,
    val onSessionChanged: (RefreshCredentials, TokenRefreshResult.Success) -> Unit = { _, _ -> },
) {
    val refreshing = AtomicBoolean(false)

    suspend fun refresh(force: Boolean = false): RefreshResult {
        val initial = credentialsProvider() ?: return RefreshResult.NoCredentials
        if (!force && !tokenValidator(initial.accessToken)) return RefreshResult.NotNeeded

        // Losing the flag returns at once instead of waiting for the running refresh to finish.
        if (!refreshing.compareAndSet(false, true)) return RefreshResult.AlreadyRefreshing
        try {
            return try {
                // Credentials are read again once the flag is held.
                val current = credentialsProvider() ?: return RefreshResult.NoCredentials
                if (!force && !tokenValidator(current.accessToken)) return RefreshResult.NotNeeded

                val result = refreshFunction(current)
                // Sorted against the credentials current now, so a slow refresh cannot touch an
                // account the phone changed to meanwhile (a switch, sign-out or rebind).
                synchronized(SecureStorage.lock) {
                    if (credentialsProvider() != current) {
                        if (result is TokenRefreshResult.Success) onSessionChanged(current, result)
                        return RefreshResult.SessionChanged
                    }
                    when (result) {
                        is TokenRefreshResult.Success -> {
                            onRefreshed(result.accessToken, result.refreshToken)
                            RefreshResult.Refreshed
                        }
                        TokenRefreshResult.AuthExpired -> {
                            onAuthExpired()
                            RefreshResult.AuthExpired
                        }
                        TokenRefreshResult.RetryLater -> RefreshResult.Failed
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation propagates instead of being reported as Failed.
                throw e
            } catch (e: Exception) {
                RefreshResult.Failed
            }
        } finally {
            // This also runs on the early returns above, so the flag never stays set.
            refreshing.set(false)
        }
    }
}
