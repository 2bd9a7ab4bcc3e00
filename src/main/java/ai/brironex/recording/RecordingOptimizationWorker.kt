/*
 * Optimizes the recording WAV files of one workspace as a WorkManager coroutine job. doWork builds
 * SyncSettings from the input data, falling back to the default request when the key is missing or
 * malformed. It skips legacy-path settings that don't match the legacy owner's settings. It then
 * gets the workspace and its RecordingController and passes the controller's session store,
 * exporter and session locks, with the app's note repository, to WavOptimizer. When at least one
 * file is rewritten, it invalidates the app's meeting highlights.
 */
package ai.brironex.recording

import ai.brironex.BrironexApp
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import unnamed.ActiveChecks
import unnamed.InstanceCache
import unnamed.Logger4
import unnamed.MeetingHighlights
import unnamed.RecordingController
import unnamed.AccountScope as Region
import unnamed.SecureStorage
import unnamed.SyncSettings
import unnamed.WavOptimizer

/**
 * 后台任务：优化工作区中的录音 WAV 文件，有文件被优化时刷新会议高光。
 */
class RecordingOptimizationWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // A context that isn't BrironexApp ends the job with failure right away, before any input is
        // read.
        val application = applicationContext as? BrironexApp ?: return Result.failure()

        // The key is kept only if it is exactly 64 characters of lowercase hex; uppercase or any
        // other length falls back to InstanceCache.defaultRequest(). Both boolean flags default to
        // false when absent.
        val sessionId = inputData.getString("workspace_key")
            ?.takeIf { it.matches(Regex("[a-f0-9]{64}")) }
            ?.let { workspaceKey ->
                SyncSettings(
                    workspaceKey = workspaceKey,
                    legacyPaths = inputData.getBoolean("legacy_paths", false),
                    enterprise = inputData.getBoolean("enterprise", false)
                )
            }
            ?: InstanceCache.defaultRequest()
        // 旧路径工作区只处理属于旧版所有者的那一个
        if (sessionId.legacyPaths) {
            val trustedOwnerKey = SecureStorage.getLegacyWorkspaceOwner()
            // The settings built from the owner key (used for both key arguments, with
            // Region.GLOBAL) must be equal to the requested settings; any difference stops the job
            // here.
            if (sessionId != ActiveChecks.settingsFor(
                    trustedOwnerKey,
                    Region.GLOBAL,
                    trustedOwnerKey
                )
            ) {
                // This returns success rather than failure, so WorkManager treats the job as
                // finished and does not retry it for a workspace that is skipped.
                return Result.success()
            }
        }
        val workspace = InstanceCache.getOrCreate(application, sessionId)

        // This is the same controller lookup, by workspace id and directory, that RecordingService
        // uses. It supplies the session store, the exporter and the session locks.
        val recordingModel5Pair = RecordingController.getOrCreateInstance(workspace.context, workspace.scope)
        
        val optimizer = WavOptimizer(
            sessions = recordingModel5Pair.sessionStore,
            attachments = recordingModel5Pair.chunkMerger,
            noteRepository = application.noteRepository,
            locks = recordingModel5Pair.mutex
        )

        val result = optimizer.optimizePendingWavs()

        Logger4.i("录音 WAV 后台优化任务完成, examined=${result.attempted}, optimized=${result.succeeded}")

        // For example, examined=5 and optimized=0 leaves the highlights untouched; any rewrite of
        // one or more files makes them reload.
        if (result.succeeded > 0) {
            MeetingHighlights.notifyChanged(application.meetingHighlights)
        }

        return Result.success()
    }
}
