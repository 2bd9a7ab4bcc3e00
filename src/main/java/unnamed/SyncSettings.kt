/*
 * Which workspace a piece of work belongs to: its key (64 lowercase hex characters), whether it
 * keeps the app's legacy, pre-workspace paths, and whether it is an enterprise workspace. Equal
 * settings mean the same workspace (InstanceCache keeps one ImportSession per value).
 */
package unnamed

data class SyncSettings(
    @JvmField val workspaceKey: String,
    @JvmField val legacyPaths: Boolean,
    @JvmField val enterprise: Boolean,
)

/** The service region an account belongs to; the same thing as AccountScope (GLOBAL or CN). */
typealias Region = AccountScope
