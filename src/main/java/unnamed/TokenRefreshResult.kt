/*
 * The answer of token/refresh_token: new tokens, an expired sign-in (441), or a failure to retry
 * later.
 */
package unnamed

sealed class TokenRefreshResult {
    data class Success(val accessToken: String, val refreshToken: String?) : TokenRefreshResult()
    object AuthExpired : TokenRefreshResult()
    object RetryLater : TokenRefreshResult()
}
