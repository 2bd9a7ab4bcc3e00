/*
 * The coroutine bodies BrironexApp launches at start.
 * BackgroundTask kind 2 opens the current workspace's database on the background scope, so its
 * tables are created or migrated before a screen asks for them.
 * CoroutineTask kind 20 watches NetworkMonitor: each time the network comes back it waits for the
 * sync endpoint to settle, then schedules the current workspace's unsynced notes.
 * ScopedTask kind 5 inserts the welcome note on first install and then sets the flag in [kv]; a
 * failure is logged and leaves the flag unset, so the next start tries again.
 */
package unnamed

import timber.log.Timber
import ai.brironex.BrironexApp
import ai.brironex.R
import com.tencent.mmkv.MMKV
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter

class BackgroundTask(val kind: Int, continuation: Continuation<*>?, val mask: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 2) {
            WorkspaceGraph.appGraph(BrironexApp.instance).database().openHelper.writableDatabase
        }
    }
}

class CoroutineTask(val app: BrironexApp, continuation: Continuation<*>?, val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind != 20) return
        NetworkMonitor.online.drop(1).filter { it }.collect {
            delay(BrironexApp.SYNC_ENDPOINT_SELECTION_WAIT_MS)
            try {
                app.scheduleWorkspaceNoteSync()
            } catch (e: Exception) {
                Timber.w(e, "Note sync after reconnect not scheduled")
            }
        }
    }
}

class ScopedTask(
    val app: BrironexApp,
    val container: WorkspaceContainer,
    val kv: MMKV,
    continuation: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind != 5) return
        try {
            val title = app.getString(R.string.welcome_note_title)
            val content = app.getString(R.string.welcome_note_content)
            container.noteRepository().createNote(title, content, listOf("sync"))
        } catch (e: Exception) {
            Timber.w(e, "Failed to insert welcome note")
            return
        }
        try {
            kv.encode("welcome_note_inserted", true)
            Timber.d("Welcome note inserted (locale-aware)")
        } catch (e: Exception) {
            Timber.w(e, "Failed to insert welcome note")
        }
    }
}
