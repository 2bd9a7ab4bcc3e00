/*
 * Bridge and activity handlers: one restores legacy notes with a toast, one sets a note's
 * processed flag, one fetches recording results, and one takes in authentication recovery
 * outcomes. The bridge handlers answer through bridge.callback with either success or a failed
 * result, using 401 when the account changed and 404 for a missing note. recoverAuthentication
 * mutates the shared AuthRecoveryState and acts only on results whose generation matches the
 * running attempt.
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
 * Aktualisiert den Bearbeitungsstatus einer Notiz und meldet das Ergebnis an den Callback.
 */
suspend fun changeProcessedState(bridge: NativeBridge, callbackId: String, json: JSONObject) {
    try {
        val noteId = json.getString("noteId")
        // A missing processed key counts as true. A missing noteId makes getString throw, which
        // ends in the generic failure.
        val processed = json.optBoolean("processed", true)
        val repository = bridge.noteRepository

        repository.setProcessed(noteId, processed)

        val note = bridge.noteRepository.findNote(noteId)
        if (note == null) {
            // Reached after setProcessed has already run for this id.
            bridge.callback(callbackId, bridge.failed("Note not found", 404))
            return
        }

        bridge.activity.dispatch(ProcessedStateNotifier(bridge, processed))
        bridge.callback(callbackId, bridge.success(EmptyResult.instance))
    } catch (e: Exception) {
        AppLog.logger.e(e, "onChangeProcessed error")
        bridge.callback(callbackId, bridge.failed("Operation failed"))
    }
}

/**
 * Fordert die Aufnahme-Ergebnisse an, sofern das angemeldete Konto noch übereinstimmt;
 * sonst wird ein Fehler an den Callback gemeldet.
 */
suspend fun requestRecordingResults(bridge: NativeBridge, callbackId: String, requestId: String, accountId: String?, flag: Boolean) {
    // The note is looked up only when the activity's launch intent carries this requestId as
    // extra_recording. Otherwise result stays null, and the request still goes ahead.
    val result: NoteItem? = bridge.takeIf {
        bridge.activity.intent.getStringExtra("extra_recording") == requestId
    }?.activity?.repositoryProvider?.noteRepository()?.findRecordingNote(requestId)
    if (!bridge.activity.hasActiveAccount()) {
        bridge.callback(callbackId, bridge.failed("Account changed", 401))
        return
    }
    val current = AccountStore.currentAccountId()
    // A blank current id becomes null, so a null accountId matches when no account id is stored.
    // By contrast, "u1" against "u2" fails with 401.
    if (current?.takeIf {
            it.isNotBlank()
        } == accountId) {
        bridge.requestRemoteRecordingResults(requestId, callbackId, flag, accountId, result
        )
    } else {
        bridge.callback(callbackId, bridge.failed("Account changed", 401))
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

/** The bridge's note, link and collection requests as one coroutine body, chosen by kind. */
class NoteBridgeRoutine(
    private val data: JSONObject,
    private val bridge: NativeBridge,
    private val callbackId: String,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    /** The page's previewFile: the file it hands over is saved and shown (NoteBridgeContinuation.saveDownloadedFile). */
    constructor(bridge: NativeBridge, callbackId: String, continuation: Continuation<*>?, data: JSONObject) :
        this(data, bridge, callbackId, continuation, 15)

    override suspend fun invoke(scope: CoroutineScope) {
        val handler = NoteBridgeContinuation(data, bridge, callbackId)
        when (kind) {
            4 -> handler.onCreateNote()
            5 -> handler.onDelete()
            6 -> handler.deleteInlink()
            7 -> handler.deleteSublink()
            8 -> handler.getAddedCollections()
            9 -> handler.getCollections()
            10 -> handler.getInlinks()
            11 -> handler.getSublinks()
            13 -> handler.removeNoteFromCollection()
            14 -> handler.onSummarize()
            15 -> handler.saveDownloadedFile()
        }
    }
}
