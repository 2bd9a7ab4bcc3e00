/*
 * A personal account as stored per region: its id (the auid), its tokens, the user profile JSON,
 * whether it must be bound again, its scope and, for CN accounts, the desktop binding.
 */
package unnamed

data class AccountRecord(
    @JvmField val accountId: String,
    @JvmField val accessToken: String?,
    @JvmField val refreshToken: String?,
    @JvmField val profile: String?,
    @JvmField val requiresRebind: Boolean = false,
    @JvmField val region: AccountScope = AccountScope.GLOBAL,
    @JvmField val binding: DeviceRef? = null,
)
