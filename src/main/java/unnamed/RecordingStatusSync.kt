/*
 * Serves two suspending tasks on the main activity, chosen by `kind`. With kind 0 it decides
 * whether to prompt for recording authorization. That prompt is shown at most once per expiry
 * value, and only while the stored auth state still matches the expiry's token and the user has
 * audio or meeting notes that were never synced. Any other kind suspends until the chat hub
 * returns statuses for a list of upload ids. It sends the query over the open connection when
 * there is one, and otherwise enqueues a request to the recordings status path.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.data.model.NoteSource
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

class RecordingStatusSync(
    private val activity: MainActivity,
    // 0 checks the recording authorization, anything else fetches upload statuses
    private val kind: Int,
) {
    suspend fun run(input: Any?): Any? {
        return if (kind == 0) {
            // A null input is accepted here and makes the check return at once.
            checkRecordingExpiry(input as AccountRecord?)
        } else {
            // The input must be a non-null `List`, or the cast throws.
            fetchRecordingStatuses(input as List<*>)
        }
    }

    private suspend fun checkRecordingExpiry(expiry: AccountRecord?) {
        if (expiry == null) return
        // Skips an expiry that has already produced a prompt, compared with `==`.
        if (expiry == activity.handledRecordingExpiry) return
        // A token that no longer matches the stored auth state means the expiry is stale, so the
        // database is not opened.
        if (!SecureStorage.authState().matches(expiry.accessToken)) return

        val uid = UserScope.of(expiry.accountId, expiry.region, SecureStorage.environment())
        val userDb =
            DatabaseManager
                .forUser(activity, uid)
                .database()
        // A `syncDate` of 0 marks a note as never uploaded; only Audio and MeetingRecording
        // sources count.
        val unuploadedRecording =
            userDb.noteDao().allNotes().any { entity ->
                entity.syncDate == 0L &&
                    NoteSource.from(entity.noteSource) in
                    setOf(NoteSource.Audio, NoteSource.MeetingRecording)
            }
        if (!unuploadedRecording) return
        // Checked again after the database scan, so an auth change during the scan suppresses the
        // prompt.
        if (SecureStorage.authState().matches(expiry.accessToken)) {
            // Recorded before the prompt, so a repeat call with the same expiry stops at the
            // earlier equality check.
            activity.handledRecordingExpiry = expiry
            activity.showRecordingAuthorizationRequired(expiry.accountId, expiry.region)
        }
    }

    private suspend fun fetchRecordingStatuses(uploadIds: List<*>): Any? =
        suspendCancellableCoroutine { cont ->
            val chatHub = activity.chatHubService
            // Resumes the suspended caller with whatever result the chat hub delivers, on either
            // path.
            val callback: (Any?) -> Unit = {
                cont.resume(it)
            }
            if (chatHub.localLink.isConnected) {
                chatHub.scope.launch(
                    block =
                        SuspendTask2(
                            chatHub,
                            StatusQueryTask(uploadIds, null, 9),
                            callback,
                            null,
                            1,
                        ),
                )
            } else {
                chatHub.withEndpoint(
                    ActionInvoker(
                        JSONObject().put("upload_ids", JSONArray(uploadIds)),
                        chatHub,
                        "/v1/mobile/recordings/status",
                        callback,
                        1,
                    ),
                )
            }
        }
}
