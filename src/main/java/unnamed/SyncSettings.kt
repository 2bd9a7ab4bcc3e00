/*
 * Which workspace a piece of work belongs to, and the key of its session in InstanceCache:
 * workspaceKey is 64 lowercase hex characters; legacyPaths marks the workspace that keeps the
 * files of the app from before workspaces (the personal space); enterprise marks an enterprise or
 * hosted workspace. Equal settings are one workspace.
 */
package unnamed

data class SyncSettings(
    @JvmField val workspaceKey: String,
    @JvmField val legacyPaths: Boolean,
    @JvmField val enterprise: Boolean,
)
