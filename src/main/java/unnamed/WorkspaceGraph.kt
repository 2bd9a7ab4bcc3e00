/*
 * The app's object graph, one container per workspace: the personal space and each other
 * workspace keep their own database and coroutine scope. The containers are InstanceCache's
 * sessions, made on first use and kept for the life of the process; appGraph is the session of the
 * workspace that is current, which follows the account store.
 */
package unnamed

import android.content.Context

object WorkspaceGraph {
    const val PERSONAL_WORKSPACE = "personal"

    /** The current account's workspace; the personal space while the account store cannot be read. */
    @JvmStatic
    fun currentSettings(): SyncSettings =
        runCatching { InstanceCache.defaultRequest() }.getOrNull()
            ?: ActiveChecks.settingsFor(null, AccountScope.GLOBAL, null)

    /** "personal" for the legacy workspace, else "enterprise:<key>" or "personal:<key>". */
    @JvmStatic
    fun idOf(settings: SyncSettings): String = when {
        settings.legacyPaths -> PERSONAL_WORKSPACE
        settings.enterprise -> "enterprise:${settings.workspaceKey}"
        else -> "personal:${settings.workspaceKey}"
    }

    @JvmStatic
    fun appGraph(context: Context): ImportSession = InstanceCache.getOrCreate(context, currentSettings())
}
