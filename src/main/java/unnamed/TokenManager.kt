/*
 * Holds shared token state and builds API credentials from the stored account, which a refresher
 * uses to decide whether a token refresh is needed. loadCredentials runs under the storage lock.
 * The two refresh entry points differ in where their credentials come from and in the flag passed
 * to refreshIfNeeded.
 */
package unnamed

object TokenManager {
    @JvmField
    val tokenState: AccountStore = AndroidUtils.wrapNullable(null)

    @JvmField
    val tokenFlow: StateSource = StateSource(tokenState)

    @JvmField
    val tokenRepository: MainDispatcher = MainDispatcher(ServiceFactory2(0))

    // Builds credentials from the stored account; null when any required part is missing.
    @JvmStatic
    fun loadCredentials(): PageRequest? {
        var credentials: PageRequest? = null
        // Credentials are built only when storage has no current value, so an existing value
        // yields null.
        synchronized(SecureStorage.lock) {
            val current = SecureStorage.storage().current().value
            if (current == null) {
                val account = SecureStorage.account()
                if (account != null) {
                    val endpoint = SecureStorage.endpointFor(account.region)
                    if (endpoint != null) {
                        var token = account.accessToken
                        if (token != null) {
                            // A blank access token counts as missing, so no credentials are built.
                            if (StringChecks.isBlankText(token)) {
                                token = null
                            }
                            if (token != null) {
                                val region = account.region
                                // CN accounts also need regionConfig, while other regions pass
                                // without it and get null settings. A missing refresh token
                                // becomes an empty string.
                                if (region != Region.CN || account.regionConfig != null) {
                                    credentials = PageRequest(
                                        endpoint.apiUrl,
                                        endpoint.authUrl,
                                        account.accountId,
                                        token,
                                        account.refreshToken ?: "",
                                        SecureStorage.expiresAt,
                                        region,
                                        account.regionConfig?.settings,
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

    suspend fun recoverToken(credentials: PageRequest): HandshakeMode? {
        val refresher = tokenRepository.value as TokenRefresher
        // The recovery path passes true where the foreground check passes false. The logged
        // outcome may be null.
        val handshakeMode = refresher.refreshIfNeeded(credentials, true)
        Logger4.i("Unauthorized token recovery outcome=${handshakeMode}")
        return handshakeMode
    }

    suspend fun checkForegroundRefresh(): HandshakeMode? {
        val refresher = tokenRepository.value as TokenRefresher
        // Credentials are read under the refresher's own lock. When there are none, NoCredentials
        // is reported without calling the refresher.
        val credentials = synchronized(refresher.lock) {
            refresher.credentialsSource.invoke() as PageRequest?
        }
        val handshakeMode = if (credentials == null) {
            HandshakeMode.NoCredentials
        } else {
            refresher.refreshIfNeeded(credentials, false)
        }
        Logger4.i("Foreground token refresh check outcome=${handshakeMode}")
        return handshakeMode
    }
}
