/*
 * Sets up the application process. In non-isolated processes it publishes itself as `instance`,
 * attaches activity and process-lifecycle observers, gives NetworkMonitor the connectivity manager
 * and registers a default-network callback. It then runs startup checks and launches background
 * tasks on `applicationScope`, and inserts a welcome note on first install. After startup it is
 * the access point for the database, repository and per-workspace containers, which it resolves
 * through WorkspaceGraph.
 */
package ai.brironex

import ai.brironex.data.db.BrironexDatabase
import ai.brironex.data.sync.NoteSyncService
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Process
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import unnamed.ActivityTracker
import unnamed.AppLog
import unnamed.AppProvider
import unnamed.AppSetup
import unnamed.BackgroundTask
import unnamed.CoroutineTask
import unnamed.DefaultNetworkCallback
import unnamed.ForegroundObserver
import unnamed.MeetingHighlights
import unnamed.NetworkMonitor
import unnamed.NoteRepository
import androidx.lifecycle.ProcessLifecycleOwner as ProcessLifecycle
import unnamed.RecordingResultsCache
import unnamed.RemoteAccess
import unnamed.RuntimeSupport
import unnamed.ScopedTask
import unnamed.StartupChecks
import unnamed.CoroutineLauncher
import unnamed.WorkspaceGraph

open class BrironexApp : Application() {
    private val foregroundObserver = ForegroundObserver(this)
    val applicationScope: CoroutineScope = RuntimeSupport.createScope(
        SupervisorJob() + Dispatchers.IO,
    )

    override fun onCreate() {
        super.onCreate()
        // Isolated processes (API 28 and up) return before any setup, so `instance` stays unset
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Process.isIsolated()) {
            return
        }
        instance = this
        registerActivityLifecycleCallbacks(ActivityTracker)
        RuntimeSupport.initialize(this)
        ProcessLifecycle.get().lifecycle.addObserver(foregroundObserver)
        NetworkMonitor.connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        NetworkMonitor.refresh(false)
        val manager = NetworkMonitor.connectivityManager
        if (manager != null) {
            val callback = DefaultNetworkCallback(manager, 1)
            // A failed registration is logged and swallowed, so startup goes on without the
            // network callback.
            try {
                manager.registerDefaultNetworkCallback(callback)
            } catch (e: Exception) {
                AppLog.error(e, "Failed to register network callback")
            }
        }
        observeNetworkChanges()
        StartupChecks.run()
        CoroutineLauncher.launch(applicationScope, null, null, BackgroundTask(2, null, 2), 3)
        AppSetup.configure(this)
        ensureWelcomeNoteIfFirstInstall()
    }

    private fun ensureWelcomeNoteIfFirstInstall() {
        // Stops when MMKV has no default instance or the flag is already true. Otherwise the
        // welcome-note task runs on the current workspace's scope and receives `kv` along with the
        // container.
        val kv = MMKV.defaultMMKV() ?: return
        if (kv.decodeBool(KEY_WELCOME_NOTE_INSERTED, false)) return
        val container = WorkspaceGraph.appGraph(this)
        CoroutineLauncher.launch(container.scope, null, null, ScopedTask(this, container, kv, null, 5), 3)
    }

    private fun observeNetworkChanges() {
        CoroutineLauncher.launch(applicationScope, null, null, CoroutineTask(this, null, 20), 3)
    }

    /**
     * Built on first access, not during onCreate.
     */
    internal val remoteAccess: RemoteAccess by lazy { RemoteAccess(this) }
    internal val captureUploadForeground: StateFlow<Boolean> = RuntimeSupport.createState(false)

    /**
     * These are getters, not stored fields: each read resolves the graph again.
     * `recordingResultsCache` follows whichever workspace is current at the moment of the read.
     */
    val database: BrironexDatabase
        get() = WorkspaceGraph.appGraph(this).database()

    val noteRepository: NoteRepository
        get() = WorkspaceGraph.appGraph(this).noteRepository()

    val recordingResultsCache: RecordingResultsCache
        get() = WorkspaceGraph.appGraph(this).recordingResultsCache

    /**
     * Builds NoteSyncService from the current workspace's context, note DAO and scope, so only
     * that workspace's dirty notes are scheduled.
     */
    fun scheduleWorkspaceNoteSync() {
        val container = WorkspaceGraph.appGraph(this)
        NoteSyncService.getInstance(container.appContext, container.database().noteDao(), container.scope)
            .scheduleDirtyNotes()
    }

    internal val meetingHighlights: MeetingHighlights by lazy { MeetingHighlights(this) }

    companion object {
        private const val KEY_WELCOME_NOTE_INSERTED = "welcome_note_inserted"
        internal const val SYNC_ENDPOINT_SELECTION_WAIT_MS = 3000L

        /**
         * Assigned only in onCreate of a non-isolated process. Reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: BrironexApp

        @JvmStatic
        fun requireApp(): BrironexApp = AppProvider.requireApp()
    }
}
