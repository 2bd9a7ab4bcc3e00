/*
 * Refreshes an access token by signing the app id, a timestamp and a fresh request id, then
 * calling the auth API that matches the account scope. Code 441, whether it is the HTTP status or
 * the body code, maps to AuthExpired. Every other failure maps to RetryLater.
 * checkForegroundRefresh instead hands off to the token repository's refresh and logs what it
 * returns.
 */
package unnamed

import ai.brironex.data.remote.model.ApiResponse
import ai.brironex.data.remote.model.TokenRefreshData

import java.util.UUID

object TokenRefresher {
    @JvmField
    val foregroundChecker = TokenManager.tokenRepository

    suspend fun refreshToken(credentials: RefreshCredentials): TokenRefreshResult {
        val timestamp = System.currentTimeMillis().toString()
        val requestId = UUID.randomUUID().toString()
        // The signed timestamp and requestId are the same values sent in the request below, so
        // they must stay in step.
        val sign = RequestSigner.sign(
            credentials.appKey,
            mapOf(
                "appid" to credentials.appId,
                "timestamp" to timestamp,
                "requestid" to requestId
            )
        )

        // CN accounts refresh on the domestic service; every other scope on the global one.
        val api = if (credentials.scope == AccountScope.CN) ApiClients.cnAuthApi else ApiClients.authApi
        val resp = api.refreshToken(
            credentials.refreshToken,
            credentials.appId,
            credentials.auid,
            requestId,
            timestamp,
            sign
        )
        // The HTTP 441 check comes before isSuccessful, so that status counts as expired rather
        // than retryable.
        if (resp.code() == 441) {
            return TokenRefreshResult.AuthExpired
        }
        if (!resp.isSuccessful) return TokenRefreshResult.RetryLater
        // A missing body is treated as a temporary failure.
        val body: ApiResponse<TokenRefreshData> = resp.body() ?: return TokenRefreshResult.RetryLater
        if (body.code == 441) return TokenRefreshResult.AuthExpired
        val data = body.data
        // A blank token, for example "  ", counts as a failure even when isSuccess is true.
        if (!body.isSuccess || data == null || data.accessToken.isBlank()) {
            return TokenRefreshResult.RetryLater
        }
        return TokenRefreshResult.Success(
            data.accessToken,
            data.refreshToken
        )
    }

    suspend fun checkForegroundRefresh(): RefreshResult {
        val outcome = foregroundChecker.value.refresh()
        timber.log.Timber.i("Foreground token refresh check outcome=$outcome")
        return outcome
    }
}
