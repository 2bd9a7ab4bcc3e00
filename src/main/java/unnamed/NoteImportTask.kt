/*
 * Turns a picked file or a finished recording into a stored note. importUri copies the content
 * into per-note storage on the IO dispatcher. It picks the note source from the file extension,
 * inserts a file-type NoteEntity, and returns the new id. importCapture works out meeting
 * confirmation and passes the recording to the repository's saveRecording on the IO dispatcher.
 */
package unnamed

import ai.brironex.data.db.entity.NoteConfig
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.NoteType
import ai.brironex.data.sync.CaptureUploadTarget
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale
import java.util.UUID

class NoteImportTask(private val repository: NoteRepository) {

    suspend fun importUri(
        file: File?,
        uri: Uri,
        originalName: String,
        fileName: String,
        title: String?,
        mimeType: String?,
        target: CaptureUploadTarget?,
    ): String? {
        val context = repository.context
        val noteId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        // Metadata comes from the local file when one is given, otherwise from the URI. If this is
        // null, the entity's config is null too.
        val fileInfo = file?.let { readFileInfo(it) } ?: queryFileInfo(context, uri)
        // The extension comes from originalName, not fileName. "Report.PDF" gives "pdf". A name
        // with no dot yields the whole lowercased name, e.g. "readme", which falls through to
        // Manual unless a list holds it.
        val extension = originalName.lowercase(Locale.ROOT).substringAfterLast(".")
        // Sets are checked in order, so an extension listed in two sets takes the first match.
        val source = when (extension) {
            in FileExtensions.excel -> NoteSource.Excel
            in FileExtensions.word -> NoteSource.Word
            in FileExtensions.ppt -> NoteSource.PPT
            in FileExtensions.pdf -> NoteSource.PDF
            in FileExtensions.text -> NoteSource.Text
            in FileExtensions.image -> NoteSource.Image
            in FileExtensions.audio -> NoteSource.Audio
            in FileExtensions.video -> NoteSource.Video
            else -> NoteSource.Manual
        }
        // A failed copy returns null before any insert, so no entity is ever stored without a
        // local copy.
        val copied = withContext(Dispatchers.IO) {
            copyToNoteStorage(context, noteId, fileName, uri)
        } ?: return null
        // The storage key and local path use fileName. All three timestamps share one value. With
        // no upload target, account, desktopId and folderId are all null.
        val entity = NoteEntity(
            id = noteId,
            storageKey = "notes/$noteId/$fileName",
            localPath = copied.absolutePath,
            type = NoteType.File.value,
            source = source.value,
            title = title,
            createdAt = now,
            updatedAt = now,
            lastViewedAt = now,
            mimeType = mimeType,
            account = target?.account,
            desktopId = target?.desktopId,
            folderId = target?.folderId,
            config = fileInfo?.let { NoteConfig(fileInfo = it) },
        )
        repository.noteDao.insert(entity)
        return noteId
    }

    suspend fun importCapture(recording: RecordingResult, meetingCheck: MeetingCheck): Any? {
        // Only meetings are checked; every other recording type counts as not confirmed.
        val meetingConfirmed = recording.type == RecordingType.MEETING && meetingCheck.invoke(recording)
        // Whatever saveRecording returns is passed back to the caller unchanged.
        return withContext(Dispatchers.IO) {
            repository.saveRecording(
                recording.title,
                recording.file,
                recording.fileName,
                recording.language,
                recording.format,
                recording.type,
                recording.autoSummary,
                meetingConfirmed,
                recording.id,
                recording.durationMs,
            )
        }
    }
}
