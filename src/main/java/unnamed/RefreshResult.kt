/*
 * How a token refresh check ended. SessionChanged means the account changed while a request
 * waited for recovery, so its credentials must not be reused.
 */
package unnamed

enum class RefreshResult { NoCredentials, NotNeeded, AlreadyRefreshing, Refreshed, AuthExpired, Failed, SessionChanged }
