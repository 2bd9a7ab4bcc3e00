/*
 * One account offered for recovery (RecoveryDialogs): the workspace it opens, its title and
 * subtitle lines, and, for a personal account that must be bound again, its auid.
 */
package unnamed

data class AccountItem(
    @JvmField val settings: SyncSettings,
    @JvmField val title: String,
    @JvmField val subtitle: String,
    @JvmField val personalId: String?,
)
