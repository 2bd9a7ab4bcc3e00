/*
 * Imports a recorded meeting into a desktop. Each highlight file is uploaded first, then the
 * audio; a JSON payload is built and sent, and the returned meeting id is saved on the stored
 * record. The desktop is checked again between steps, so any change aborts the import with
 * IllegalStateException. importIfNeeded wraps this as a result value and skips records that
 * already have an id.
 */
package unnamed

import ai.brironex.data.sync.FileTimes
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

class MeetingHighlightImporter(val highlightStore: MeetingHighlightStore) {

    suspend fun importMeetingHighlights(
        record: MeetingRecord,
        source: MeetingHighlightsSource,
        isSameDesktop: () -> Boolean,
        upload: suspend (File, String, String, FileTimes?) -> String,
        request: suspend (String, JSONArray) -> Any,
    ): String {
        // Preconditions: the record must have at least one highlight and no meeting id yet;
        // otherwise IllegalStateException is thrown before any upload.
        check(!(record.items.isEmpty() || record.meetingId != null))
        val recordedAt = checkNotNull(record.recordedAt)
        val title = checkNotNull(record.title)
        val file = source.audio
        val memo = FileUtils.readText(source.memo, Charsets.UTF_8)
        val highlightsJson = JSONArray()
        for (highlight in record.items) {
            // Cancellation is checked before each upload, so a cancelled import stops between
            // files.
            ActiveChecks.ensureActive(coroutineContext)
            check(isSameDesktop.invoke()) { "Meeting highlights desktop changed" }
            val highlightFile = highlightStore.getHighlightFile(record.id, highlight)
            val highlightName = highlight.name
            val highlightMime = highlight.mimeType
            val highlightTimes = highlight.fileTimes
            val path = upload.invoke(highlightFile, highlightName, highlightMime, highlightTimes)
            val json = highlight.toJson().put("path", path)
            CoroutineLauncher.putFileTimes(json, highlight.fileTimes)
            highlightsJson.put(json)
        }
        check(isSameDesktop.invoke()) { "Meeting highlights desktop changed" }
        // The extension test ignores case, so "rec.WAV" gives audio/wav, while "rec.m4a" or a file
        // with no extension gives audio/mp4.
        val mimeType = if (FileUtils.extension(file).equals("wav", ignoreCase = true)) "audio/wav" else "audio/mp4"
        val audioName = file.name
        val audioTimes = source.audioTimes
        val audioPath = upload.invoke(file, audioName, mimeType, audioTimes)
        ActiveChecks.ensureActive(coroutineContext)
        check(isSameDesktop.invoke()) { "Meeting highlights desktop changed" }
        val meeting = JSONObject().put("recordingId", record.id).put("title", title)
            .put("recordedAt", recordedAt).put("language", record.language)
            .put("smartCorrection", record.smartCorrection)
        val audio = FormatHelper.jsonObjectOf("path", audioPath).put("name", file.name)
        CoroutineLauncher.putFileTimes(audio, source.audioTimes)
        val payloadItem = meeting.put("audio", audio).put("highlights", highlightsJson)
        // An empty memo is left out of the payload instead of being sent as an empty string.
        if (memo.length > 0) {
            payloadItem.put("memo", memo)
        }
        val payload = JSONArray().put(payloadItem)
        val response = request.invoke("mainAPI.importMobileMeetingHighlights", payload) as JSONObject
        check(isSameDesktop.invoke()) { "Meeting highlights desktop changed" }
        val data = response.optJSONObject("data")
        val meetingIdValue = if (data != null) data.opt("meetingId") else null
        // A missing data object or a non-string id counts as no meeting id.
        val meetingId = meetingIdValue as? String
        // Success needs code 200 and a non-blank string id; any other response ends in
        // IllegalArgumentException.
        if (response.optInt("code") == 200 && meetingId != null && !TextChecks.isBlank(meetingId)) {
            val store = highlightStore
            // The comparison and the save share the store lock, so no other save under that lock
            // can slip in between them.
            synchronized(store.lock) {
                // The stored record must not have changed while the desktop was importing
                if (store.readMeeting(record.id) != record) {
                    throw IllegalStateException("Meeting highlights changed before acknowledgement")
                }
                store.writeMeeting(record.copy(meetingId = meetingId))
            }
            return meetingId
        }
        throw IllegalArgumentException("Desktop did not accept meeting highlights")
    }

    suspend fun importIfNeeded(
        record: MeetingRecord,
        action: suspend () -> String?,
        onError: (Exception) -> Unit,
    ): ImportResult {
        if (record.meetingId != null) {
            return ImportResult.Accepted
        }
        return try {
            val meetingId = action.invoke()
            // A blank or empty id counts as a failure and goes to onError like any other
            // exception.
            check(!TextChecks.isBlank(meetingId as CharSequence))
            ImportResult.Accepted
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onError.invoke(e)
            ImportResult.Failed
        }
    }

    companion object {
        @JvmField
        val errorPrefixPattern = Regex("^(?:Error: )+")
    }
}
