/*
 * Activity handler that takes in authentication recovery outcomes (the bridge's processed-flag
 * and recording-results handlers are in NoteBridgeContinuation.kt, the legacy notes restore in
 * LegacyNotesRestore.kt). recoverAuthentication mutates the shared AuthRecoveryState and acts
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

