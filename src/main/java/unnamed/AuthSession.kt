/*
 * The session of a mobile (workspace) account that a HubClient works for: the account selection it
 * was made for, read against the stored accounts. It is active while that selection is still the
 * current one and the account is stored; fetchToken reads the account's tokens as stored now.
 */
package unnamed

class AuthSession(private val legacyStore: AccountStorage, private val config: AccountVault, private val account: Account) {
    /** The stored mobile account of this session; fails once it is gone. */
    fun currentAccount(): ProfileEntry =
        legacyStore.getAccounts().firstOrNull { it.id == account.activeAccountId } ?: throw IllegalStateException("Mobile account changed")

    fun isLoggedIn(): Boolean = config.isCurrent(account) && legacyStore.getAccounts().any { it.id == account.activeAccountId }

    fun isActive(): Boolean = isLoggedIn()

    @Suppress("UNUSED_PARAMETER")
    fun fetchToken(previous: Any?): ProfileEntry = currentAccount()
}
