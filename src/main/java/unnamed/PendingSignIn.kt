/*
 * A pending sign-in to a mobile (workspace) account: the platform it was started on and the token
 * stored under "pending" while it runs.
 */
package unnamed

data class PendingSignIn(@JvmField val platform: PlatformConfig, val pendingToken: String)
