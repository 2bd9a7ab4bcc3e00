/*
 * Holds shared token state and builds API credentials from the stored account, which a refresher
 * uses to decide whether a token refresh is needed. loadCredentials runs under the storage lock.
 * The two refresh entry points differ in where their credentials come from and in the flag passed
 * to refreshIfNeeded.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object TokenManager {
    /** The account whose sign-in expired last, for the re-authorise prompt; null until one does. */
    @JvmField
    val tokenState: MutableStateFlow<AccountRecord?> = MutableStateFlow(null)

    @JvmField
    val tokenFlow: StateFlow<AccountRecord?> = tokenState.asStateFlow()

    @JvmField
    val tokenRepository: Lazy<TokenRefreshCoordinator> = lazy {
        TokenRefreshCoordinator(
            ::loadCredentials,
            ExpirationValidator(),
            TokenRefresher::refreshToken,
            SecureStorage::updatePersonalTokens,
            ::onAuthExpired,
            ::onSessionChanged,
        )
    }

    /** Tokens refreshed for an account that is no longer current go to it, while it still holds those they replace. */
    private fun onSessionChanged(request: RefreshCredentials, tokens: TokenRefreshResult.Success) {
        val store = SecureStorage.getLegacyStore()
        val stored = store.getWorkspaceAccount(request.auid, request.scope) ?: return
        if (stored.accessToken == request.accessToken && (stored.refreshToken ?: "") == request.refreshToken) {
            store.saveAccount(stored.copy(accessToken = tokens.accessToken, refreshToken = tokens.refreshToken?.takeIf { it.isNotBlank() } ?: stored.refreshToken), false)
        }
    }

    // Builds credentials from the stored account; null when any required part is missing.
    @JvmStatic
    fun loadCredentials(): RefreshCredentials? {
        var credentials: RefreshCredentials? = null
        // Credentials are built only when no mobile (workspace) account is active, so a selected
        // workspace yields null.
        synchronized(SecureStorage.lock) {
            val current = SecureStorage.getConfig().currentAccount.activeAccountId
            if (current == null) {
                val account = SecureStorage.resolveAccount()
                if (account != null) {
                    val endpoint = SecureStorage.loadCredentials(account.region)
                    if (endpoint != null) {
                        var token = account.accessToken
                        if (token != null) {
                            // A blank access token counts as missing, so no credentials are built.
                            if (token.isBlank()) {
                                token = null
                            }
                            if (token != null) {
                                val region = account.region
                                // CN accounts also need their desktop binding, while other regions
                                // pass without it. A missing refresh token becomes an empty string.
                                if (region != AccountScope.CN || account.binding != null) {
                                    credentials = RefreshCredentials(
                                        endpoint.first,
                                        endpoint.second,
                                        account.accountId,
                                        token,
                                        account.refreshToken ?: "",
                                        region,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        return credentials
    }

    /**
     * The sign-in expired: the record loses its tokens and must be bound again, the personal
     * selection is cleared, and tokenFlow names the account.
     */
    private fun onAuthExpired() {
        val account = SecureStorage.resolveAccount()
        SecureStorage.setEnterpriseMode(true)
        if (account != null) {
            tokenState.value = account
        }
    }

    suspend fun recoverToken(credentials: RefreshCredentials): RefreshResult {
        val refresher = tokenRepository.value
        // A request of another session is not recovered with this session's refresh; one whose
        // token was refreshed meanwhile is retried with the new one; else the refused token is
        // refreshed whatever its expiry says. A refresh already running (the foreground check's,
        // another request's) is waited for and the checks made again, as the first commit's
        // callers share the running refresh. The logged outcome names what happened.
        var handshakeMode: RefreshResult
        do {
            while (refresher.refreshing.get()) kotlinx.coroutines.delay(50)
            val current = loadCredentials()
            handshakeMode = if (current != null && !current.isSameSession(credentials)) {
                RefreshResult.SessionChanged
            } else if (current != null && current.accessToken != credentials.accessToken) {
                RefreshResult.NotNeeded
            } else {
                refresher.refresh(force = true)
            }
        } while (handshakeMode == RefreshResult.AlreadyRefreshing)
        timber.log.Timber.i("Unauthorized token recovery outcome=${handshakeMode}")
        return handshakeMode
    }

    suspend fun checkForegroundRefresh(): RefreshResult {
        val refresher = tokenRepository.value
        // When there are no credentials, NoCredentials is reported without calling the refresher.
        val credentials = refresher.credentialsProvider()
        val handshakeMode = if (credentials == null) {
            RefreshResult.NoCredentials
        } else {
            refresher.refresh()
        }
        timber.log.Timber.i("Foreground token refresh check outcome=${handshakeMode}")
        return handshakeMode
    }
}
