/*
 * Holds the meeting-highlight storage under the app's files directory, together with a lazily
 * built app-state holder. refreshHighlights first waits for the jobs registered in sourceSets for
 * a meeting. It then reads and updates the stored record while holding the store's lock.
 * desktopBinding reads the account and the desktop device id from the state JSON and confirms the
 * account is still current.
 */
package unnamed

import ai.brironex.BrironexApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import java.io.File

class AudioTrackHolder(@JvmField val app: BrironexApp) {
    @JvmField
    val highlightStore: HighlightStore = HighlightStore(File(app.filesDir, "recordings/meeting-highlights"))

    @JvmField
    val highlightIndex: HighlightIndex = HighlightIndex(highlightStore)

    @JvmField
    val scopeCollector: ScopeCollector = ScopeCollector()

    /**
     * Built once, on first access, by DesktopBindingInitializer. desktopBinding casts the built
     * value to ChatHub.
     */
    @JvmField
    val stateHolder: Lazy<Any?> = lazy(DesktopBindingInitializer(this, 20))

    // meeting id -> jobs that must finish before its highlights are refreshed
    @JvmField
    val sourceSets: LinkedHashMap<String, Set<Job>> = LinkedHashMap()

    /**
     * Returns null if the account is missing or blank, if there is no desktop_binding object, or
     * if the device id is blank. The account is re-read at the end, so a switch during the lookup
     * also gives null.
     */
    fun desktopBinding(): DesktopBinding? {
        val account = currentAccountId()?.takeIf { !it.isBlank() } ?: return null
        val obj = (stateHolder.value as ChatHub).bindingState().optJSONObject("desktop_binding") ?: return null
        val deviceId = obj.optString("desktop_device_id").takeIf { !it.isBlank() } ?: return null
        return if (currentAccountId() == account) DesktopBinding(account, deviceId) else null
    }

    companion object {

        @JvmStatic
        fun currentAccountId(): String? {
            val currentUser = AccountConfig.config.currentSession()
            // The account id is dropped whenever the session carries an error.
            return currentUser.accountId().takeIf { currentUser.error == null }
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun startSync(role: AudioTrackHolder) {
            // Fire-and-forget: the launched job is not returned, so callers cannot wait on the
            // sync.
            role.app.applicationScope.launch(
                block = FlakyHeuristics(role, null, null) as suspend CoroutineScope.() -> Unit
            )
        }
    }

    // Waits for the meeting's pending jobs, then stores the server state on the unsynced record.
    // Returns false when there is no record or it has no highlights (its folder is then deleted).
    suspend fun refreshHighlights(meetingId: String, markdown: String, serverUpdatedEpochMs: Long, serverContentHash: String?, embeddingReady: Boolean?): Boolean {
        // The set is copied under the lock so that the suspending joinAll runs without holding the
        // sourceSets monitor.
        val sources = synchronized(sourceSets) { sourceSets[meetingId]?.toList() ?: emptyList() }
        sources.joinAll()
        // The read, the delete and the write happen under the store's lock, so other users of that
        // lock cannot interleave with them.
        val matched = synchronized(highlightStore.lock) {
            val cur = highlightStore.readMeeting(meetingId) ?: return@synchronized false
            if (cur.highlights.isEmpty()) {
                highlightStore.getMeetingDir(meetingId).deleteRecursively()
                false
            } else {
                // Only records with no syncedAt get the server values. A synced record is left as
                // it is, yet still returns true.
                if (cur.syncedAt == null) {
                    highlightStore.writeMeeting(
                        cur.copy(
                            markdown = markdown,
                            serverUpdatedEpochMs = serverUpdatedEpochMs,
                            serverContentHash = serverContentHash,
                            embeddingReady = embeddingReady
                        )
                    )
                }
                true
            }
        }
        return matched
    }

}
