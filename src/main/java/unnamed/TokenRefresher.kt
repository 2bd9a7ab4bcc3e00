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
 */
class TokenRefreshCoordinator(
    val credentialsProvider: () -> RefreshCredentials?,
    val tokenValidator: (String) -> Boolean,
    val refreshFunction: suspend (RefreshCredentials) -> TokenRefreshResult,
    val onRefreshed: (String, String?) -> Unit,
    val onAuthExpired: () -> Unit,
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

                when (val result = refreshFunction(current)) {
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
