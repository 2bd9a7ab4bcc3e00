/*
 * The process-wide meeting highlights (BrironexApp.meetingHighlights), made on first use: the
 * store of the highlight files taken during meeting recordings (files/recordings/meeting-highlights,
 * the folder MeetingHighlightFileProvider shares), one meeting a recording session, for the account
 * and desktop that were bound when the meeting started (current()). Once the recording's note is
 * saved, schedulePublishWithRetry marks the meeting recorded and hands it to the desktop: each
 * highlight file and the audio are uploaded to the desktop's files endpoint, then the desktop
 * imports the meeting (MeetingHighlightsRequest over the relay). The note's
 * meetingHighlightsDelivery tells Pending, Delivered or Failed; a failed delivery is retried from
 * the list (retryDelivery). notifyChanged is how the code tells it that what it shows changed (a
 * saved highlight, a recording's WAV rewritten as M4A): changes counts up, and whatever shows
 * highlights reloads on it. The meeting id is the recording session's id, which is also its
 * note's id.
 */
package unnamed

import ai.brironex.BrironexApp
import ai.brironex.data.model.NoteSource
import ai.brironex.data.sync.FileTimes
import android.app.Activity
import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

class MeetingHighlights(val app: BrironexApp) {
    val changes = MutableStateFlow(0)
    val store = MeetingHighlightStore(File(app.filesDir, "recordings/meeting-highlights"))
    /** Runs a meeting's import on the desktop (MeetingHighlightsRequest). */
    val coordinator = MeetingHighlightImporter(store)
    val context: Context get() = app
    private val deliveries = Mutex()

    /** The signed-in account and its bound desktop, which highlights taken now go to; null unbound. */
    fun current(): DesktopKey? {
        val account = SecureStorage.getWorkspaceCode()?.takeIf { it.isNotBlank() } ?: return null
        val desktopId = ChatHub.Companion.getInstance(app).bindingState()
            .optJSONObject("desktop_binding")?.optString("desktop_device_id")
        return desktopId?.takeIf { it.isNotBlank() }?.let { DesktopKey(account, it) }
    }

    fun currentDesktop(): DesktopKey? = current()

    /**
     * Opens the meeting of a recording for desktop (the first call registers it with no
     * highlights); false when the meeting belongs to another desktop or is already recorded.
     */
    fun startMeeting(meetingId: String, desktop: DesktopKey): Boolean = synchronized(store.lock) {
        require(desktop.account.isNotBlank() && desktop.desktopId.isNotBlank())
        val record = store.readMeeting(meetingId)
            ?: return store.writeMeeting(MeetingRecord(meetingId, desktop, emptyList(), null, null, null, null, null)).let { true }
        record.desktop == desktop && record.recordedAt == null
    }

    /**
     * The recording of meeting taskId is saved as note noteId: the meeting (when auid's) takes the
     * note's title and time, language and smart-correction choice, and is delivered; a failed
     * delivery is tried twice more, a minute apart.
     */
    fun schedulePublishWithRetry(taskId: String, auid: String, noteId: String, language: String?) {
        app.applicationScope.launch(Dispatchers.IO) {
            val note = app.noteRepository.noteDao.getNoteById(noteId) ?: return@launch
            synchronized(store.lock) {
                val record = store.readMeeting(taskId)?.takeIf { it.desktop.account == auid && it.recordedAt == null }
                    ?: return@launch
                store.writeMeeting(record.copy(title = note.title ?: "", recordedAt = note.createdDate,
                    language = language, smartCorrection = note.config?.smartCorrection))
            }
            notifyChanged(this@MeetingHighlights)
            repeat(3) { attempt ->
                if (attempt > 0) delay(60_000L)
                if (retryDelivery(noteId)) return@launch
            }
        }
    }

    /**
     * Delivers the highlights of a recorded meeting to its desktop, unless the desktop has them;
     * the note shows Pending, then Delivered or Failed. True when the desktop has them.
     */
    suspend fun retryDelivery(noteId: String): Boolean = deliveries.withLock {
        val record = withContext(Dispatchers.IO) { store.readMeeting(noteId) }
            ?.takeIf { it.recordedAt != null && it.items.isNotEmpty() } ?: return false
        val noteDao = app.noteRepository.noteDao
        val state = NoteSource.MeetingRecording.value
        val result = coordinator.importIfNeeded(record, {
            check(current() == record.desktop) { "Reconnect the original meeting highlights desktop" }
            // Only a meeting recording kept off the note sync for its highlights ("sync") goes.
            val note = checkNotNull(noteDao.getNoteById(noteId)?.takeIf { it.noteSource == state && it.restrictions?.contains("sync") == true })
            val audio = File(note.absolutePath)
            check(audio.isFile && audio.length() in 1L..268_435_456L)
            noteDao.updateNoteState(noteId, state, NoteContent.Pending)
            val source = MeetingHighlightsSource(audio, NoteFileUtils.getNoteFile(app, noteId), note.config?.fileTimes)
            withContext(Dispatchers.IO) {
                MeetingHighlightsRequest(record.desktop, this@MeetingHighlights, record, source, null)
                    .run(app.remoteAccess.gatewayClient() ?: throw ServiceException("authentication_required"), record.desktop.desktopId)
            }
        }) { error -> Logger2.w(error, "Meeting highlights not delivered, noteId=%s", noteId) }
        val delivered = result == ImportResult.Accepted
        noteDao.updateNoteState(noteId, state, if (delivered) NoteContent.Delivered else NoteContent.Failed)
        delivered
    }

    /** While the screen runs: each change of the highlights delivers what is recorded and not yet delivered. */
    suspend fun collectCaptureEvents(activity: Activity) {
        changes.collect {
            if (activity.isDestroyed) return@collect
            withContext(Dispatchers.IO) { store.listMeetings() }
                .filterIsInstance<MeetingRecord>()
                .filter { it.meetingId == null && it.items.isNotEmpty() && it.desktop == current() }
                .forEach { retryDelivery(it.id) }
        }
    }

    /**
     * Uploads a staged file to desktopId's files endpoint (`api/brironex/files` on the hub, which
     * hands it to that desktop) with its name and times; the path the desktop keeps it under.
     */
    suspend fun deliver(payload: Any?, desktopId: String, file: File, name: String, mimeType: String, times: FileTimes?): String {
        val url = ChatHub.Companion.getInstance(app).endpointSelector.let { it.selected ?: it.fallback }.httpBaseUrl.toHttpUrl().newBuilder().encodedPath("/api/brironex/files")
            .addQueryParameter("desktop_id", desktopId).addQueryParameter("name", name)
            .apply {
                times?.startedAt?.let { addQueryParameter("file_created_at", it.toString()) }
                times?.finishedAt?.let { addQueryParameter("file_modified_at", it.toString()) }
            }.build()
        val auth = ChatHub.buildSignedAuth(ChatHub.Companion.getInstance(app), null, 2)
            ?: throw ServiceException("authentication_required")
        val request = Request.Builder().url(url)
            .apply { @Suppress("UNCHECKED_CAST") (ChatHub.authHeaders(auth) as Map<String, String>).forEach { (k, v) -> header(k, v) } }
            .post(file.asRequestBody(mimeType.ifBlank { "application/octet-stream" }.toMediaType())).build()
        return withContext(Dispatchers.IO) {
            ChatHub.Companion.getInstance(app).requestClient.newCall(request).execute().use { response ->
                check(response.code == 201) { "Desktop upload failed: ${response.code}" }
                JSONObject(response.body!!.string()).getString("path").also { check(it.isNotBlank()) }
            }
        }
    }

    companion object {
        @JvmStatic
        fun notifyChanged(highlights: MeetingHighlights) {
            highlights.changes.update { it + 1 }
        }
    }
}
