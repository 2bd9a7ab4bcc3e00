/*
 * Activity handlers: one restores legacy notes with a toast, and one takes in authentication
 * recovery outcomes (the bridge's processed-flag and recording-results handlers are in
 * NoteBridgeContinuation.kt). recoverAuthentication mutates the shared AuthRecoveryState and acts
 * only on results whose generation matches the running attempt.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.model.NoteItem
import ai.brironex.ui.editor.NativeBridge
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Stellt Legacy-Notizen im IO-Dispatcher wieder her und zeigt das Ergebnis als Hinweis an.
 */
suspend fun restoreLegacyNotes(
    activity: MainActivity,
    accountInfo: LegacyAccountInfo,
    target: RestoreTarget,
    flag: Boolean,
    listener: RestoreListener
) {
    try {
        val application = activity.application
        val account = accountInfo.account
        val result = withContext(
            Dispatchers.IO,
            LegacyNotesRestoreTask(application, account, RestoreProgressCallback(listener, target, accountInfo, activity, flag), null)
        )
        // A false result shows nothing; only an exception produces the error toast.
        if (result) {
            val message = activity.getString(R.string.settings_notes_recovered, accountInfo.displayName)
            ToastUtils.showSuccessToast(activity, message)
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the coroutine is not shown to the user as a failed restore.
        throw e
    } catch (e: Exception) {
        AppLog.logger.w(e, "Legacy notes could not be restored")
        val message = activity.getString(R.string.settings_notes_recovery_failed)
        ToastUtils.showErrorToast(activity, message)
    }
}

/**
 * Übernimmt ein Ergebnis der Authentifizierungs-Wiederherstellung, sofern es zum laufenden Versuch gehört.
 */
fun recoverAuthentication(
    state: AuthRecoveryState,
    generation: Int,
    request: PendingRequest,
    callback: (Any?) -> Unit,
    status: RecoveryOutcome,
    flag: Boolean
) {
    // Results from an earlier generation, and any result after recovery has ended, are dropped
    // without answering the request.
    if (generation != state.recoveryGeneration || !state.isRecovering) return
    state.isWaitingForResult = false

    when (status) {
        RecoveryOutcome.SUCCESS -> {
            state.resumeRequest(flag, true, RecoveryRequestCallback(request, 3, callback))
        }

        RecoveryOutcome.FAILED -> {
            state.isRecovering = false
            state.updateStatus("failed", null, false, false)
            AuthRecoveryState.respond(request, callback, AuthRecoveryState.errorResult("Authentication recovery failed", 401))
        }

        RecoveryOutcome.TEMPORARY -> {
            // Unlike FAILED, this path leaves isRecovering unchanged and schedules a retry after
            // the 503 answer.
            state.updateStatus("failed", null, false, false)
            AuthRecoveryState.respond(request, callback, AuthRecoveryState.errorResult("Authentication recovery temporarily unavailable", 503))
            state.scheduleRetry()
        }
    }
}

