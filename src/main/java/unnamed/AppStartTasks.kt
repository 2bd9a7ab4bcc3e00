/*
 * The coroutine bodies BrironexApp launches at start.
 * BackgroundTask kind 2 opens the current workspace's database on the background scope, so its
 * tables are created or migrated before a screen asks for them.
 * CoroutineTask kind 20 watches NetworkMonitor through SyncNetworkChangeCoordinator: each time the
 * network comes back it waits for the sync endpoint to settle, then schedules the current
 * workspace's unsynced notes.
 * ScopedTask kind 5 (SuspendTaskContinuation kind 14's body) inserts the welcome note in the app
 * language on first install and then sets the flag in [kv]; a failure is logged and leaves the
 * flag unset, so the next start tries again.
 */
package unnamed

import timber.log.Timber
import ai.brironex.BrironexApp
import ai.brironex.R
import com.tencent.mmkv.MMKV
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import ai.brironex.data.sync.endpoint.SyncNetworkChangeCoordinator
import ai.brironex.data.sync.endpoint.SyncNetworkChangeOutcome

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
        // Each change starts a new sync endpoint generation; once online, the endpoint probe has
        // SYNC_ENDPOINT_SELECTION_WAIT_MS to pick the fastest endpoint before the notes go.
        SyncNetworkChangeCoordinator(
            scope, ApiClients.syncEndpointManager, { NetworkMonitor.online.value },
            ApiClients::getSyncEndpoint, BrironexApp.SYNC_ENDPOINT_SELECTION_WAIT_MS,
        ).observe(NetworkMonitor.online.drop(1).map { }) { outcome ->
            if (outcome is SyncNetworkChangeOutcome.Offline) {
                Timber.i("NoteSync network changed offline generation=${outcome.route.generation}")
                // A domestic account may still reach its server on a network the system did not
                // validate.
                if (TokenManager.loadCredentials()?.scope != AccountScope.CN || !ConnectivityHelper.isNetworkAvailable(false)) {
                    return@observe
                }
            } else {
                Timber.i("NoteSync network ready endpoint=${outcome.route.endpoint.url} generation=${outcome.route.generation}, scheduling dirty scan")
            }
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
            val localizedContext = AndroidUtils.createLocalizedContext(app)
            val title = localizedContext.getString(R.string.welcome_note_title)
            val content = localizedContext.getString(R.string.welcome_note_content)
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
