/*
 * Tracks the processing status of meeting recording notes, keyed by mobile upload id, and
 * publishes an id-to-status map through a StateFlow. syncNotes refreshes tracked entries one
 * meeting fetch at a time. When a requested upload id is still unknown, it scans one page of
 * recording notes to link upload ids to note ids. retry asks the server to reprocess a failed
 * note. A generation counter, bumped by clear, makes in-flight calls drop their results and leave
 * the shared flags alone.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

internal class MeetingNoteSync(
    private val api: ApiInvoker,
) {
    private val clock: () -> Long = { System.currentTimeMillis() }
    /**
     * Maps a mobile upload id to its server note id and last known status.
     */
    private val noteEntries = mutableMapOf<String, NoteEntry>()
    /**
     * Scanned note ids that had no usable upload id or status and were at least STALE_NOTE_MS old;
     * later scans skip them until clear.
     */
    private val ignoredNoteIds = mutableSetOf<String>()
    private val entriesFlow = MutableStateFlow<Map<String, String>>(emptyMap())
    val entries: StateFlow<Map<String, String>> = entriesFlow.asStateFlow()

    private var syncing = false
    private var generation = 0L
    /**
     * Upload ids with a retry in flight; sync skips them and a second retry call is refused.
     */
    private val skippedIds = mutableSetOf<String>()
    /**
     * Per upload id count of retry calls; sync snapshots it before a fetch and drops the fetched
     * status if it changed.
     */
    private val retryCounts = mutableMapOf<String, Long>()

    suspend fun syncNotes(mobileUploadIds: List<String>, includeFailed: Boolean) {
        // Only one sync runs at a time; a call made during a sync returns at once.
        if (syncing || mobileUploadIds.isEmpty()) return
        syncing = true
        val startGeneration = generation
        try {

        mobileUploadIds.forEach { id ->
            if (id in skippedIds) return@forEach
            val gen = retryCounts[id]
            val entry = noteEntries[id] ?: return@forEach
            if (entry.status != "processing" && !(includeFailed && entry.status == "failed")) return@forEach
            val meeting = fetchMeetingById(entry.noteId, startGeneration) ?: return@forEach
            // A retry started meanwhile makes this status stale.
            if (gen != retryCounts[id]) return@forEach
            // A missing or unknown status leaves the entry unchanged.
            val status = meeting.optString("processStatus").takeIf { it in listOf("processing", "failed", "success") }
            if (status != null) noteEntries[id] = NoteEntry(entry.noteId, status)
        }
        // A clear during the loop invalidates this sync, so nothing is published.
        if (startGeneration != generation) return

        // The scan runs only when some requested upload id has no entry yet.
        val needsScan = mobileUploadIds.any { it !in noteEntries }
        if (needsScan) {
            val filters = JSONArray().put(
                JSONObject()
                    .put("noteType", "Meeting")
                    .put("noteSources", JSONArray().put("MeetingRecording")),
            )
            val params = JSONArray().put(
                JSONObject()
                    .put("pageNumber", 1)
                    .put("pageSize", SCAN_PAGE_SIZE)
                    .put("noteFilters", filters),
            )
            val data = requestApi("mainAPI.getNoteListWithFilters", params, startGeneration)?.optJSONObject("data")
            val notes = data?.optJSONArray("notes")
            if (notes != null) {
                for (i in 0 until notes.length()) {
                    val note = notes.getJSONObject(i)
                    val noteId = note.optString("noteId")
                    if (noteId.isEmpty() || noteId in ignoredNoteIds) continue
                    if (noteEntries.values.any { it.noteId == noteId }) continue
                    val meeting = fetchMeetingById(noteId, startGeneration) ?: continue
                    val uploadId = meeting.optString("mobileUploadId")
                    val status = meeting.optString("processStatus").takeIf { it in listOf("processing", "failed", "success") }
                    if (uploadId.isNotBlank() && status != null) {
                        noteEntries[uploadId] = NoteEntry(noteId, status)
                    } else if (abs(clock() - note.optLong("createdAt")) >= STALE_NOTE_MS) {
                        ignoredNoteIds += noteId
                    }
                }
            }
        }
        if (startGeneration == generation) publishEntries()
        } finally {
            // After a clear, syncing was already reset and a newer sync may own it.
            if (startGeneration == generation) syncing = false
        }
    }

    fun clear() {
        // Bumped first so in-flight calls see the reset.
        generation++
        noteEntries.clear()
        ignoredNoteIds.clear()
        entriesFlow.value = emptyMap()
        syncing = false
        skippedIds.clear()
        retryCounts.clear()
    }

    suspend fun retry(mobileUploadId: String): Boolean {
        val entry = noteEntries[mobileUploadId] ?: return false
        if (entry.status != "failed") return false
        // Set.add returns false when a retry for this id is already running.
        if (!skippedIds.add(mobileUploadId)) return false
        val gen = generation
        // Counted before the request so an overlapping sync discards its fetched status.
        retryCounts[mobileUploadId] = (retryCounts[mobileUploadId] ?: 0L) + 1
        try {
            val params = JSONArray().put(JSONObject().put("meetingNoteId", entry.noteId))
            // On failure the entry stays failed.
            requestApi("mainAPI.retryMeetingProcess", params, gen) ?: return false
            noteEntries[mobileUploadId] = NoteEntry(entry.noteId, "processing")
            publishEntries()
            return true
        } finally {
            // After a clear the set was emptied, and a newer retry may hold this id.
            if (gen == generation) skippedIds -= mobileUploadId
        }
    }

    private fun publishEntries() {
        entriesFlow.value = noteEntries.mapValues { it.value.status }
    }

    private suspend fun fetchMeetingById(noteId: String, gen: Long): JSONObject? {
        val params = JSONArray().put(
            JSONObject()
                .put("id", noteId)
                .put("type", "recording"),
        )
        return requestApi("mainAPI.getMeetingById", params, gen)?.optJSONObject("data")
    }

    private suspend fun requestApi(method: String, params: JSONArray, gen: Long): JSONObject? {
        val response = try {
            // A non-JSONObject result throws ClassCastException and is treated as a failure.
            api.invoke(method, params) as JSONObject
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return null
        }
        // Throws if the coroutine was cancelled while the call ran.
        currentCoroutineContext().ensureActive()
        // Responses from an older generation or with a code other than 200 are treated like
        // failures.
        if (gen != generation || response.optInt("code") != 200) return null
        return response
    }

    private companion object {
        /**
         * Only the first page is scanned, so notes beyond the first 30 are never linked.
         */
        const val SCAN_PAGE_SIZE = 30
        const val STALE_NOTE_MS = 30_000L
    }
}

/** The desktop API call MeetingNoteSync makes: a mainAPI method and its JSON parameters, answered with the response. */
internal fun interface ApiInvoker {
    suspend fun invoke(method: String, params: JSONArray): Any?
}

/** A tracked meeting note: its server note id and last known processing status. */
internal data class NoteEntry(val noteId: String, val status: String)
