/*
 * Imports a meeting recording as the note with the given id and returns that id, or null when it
 * cannot. If a note with that id already points at a valid file, nothing is imported: the incoming
 * file is discarded and the id is returned. Otherwise the recording is checked, copied on
 * Dispatchers.IO under a per-note file name and stored as a Meeting note. A failed insert removes
 * the copy and rethrows the exception.
 */
package unnamed

import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.NoteType
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class MeetingRecordingImporter(
    val repository: NoteRecordingRepository,
    val noteId: String,
    val recording: File,
    val title: String,
    val duration: Long
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        val noteDao = repository.noteDao
        val existing: NoteEntity? = noteDao.getNoteById(noteId)
        if (existing != null && RecordingFiles.isValid(File(existing.absolutePath))) {
            if (recording.absolutePath != existing.absolutePath) {
                // The incoming file is deleted only when it is not the note's own file, so
                // re-importing the same path keeps the recording.
                recording.delete()
            }
            return noteId
        }
        if (!RecordingFiles.isValid(recording)) {
            AppLogger.w("Reject invalid recording file: ${recording.absolutePath}")
            return null
        }
        val now = System.currentTimeMillis()
        val extension = FileNames.extensionOf(recording)
        // For example, noteId "abc" with "x.wav" gives "abc.wav", and a recording without an
        // extension gives "abc.m4a".
        val fileName = noteId + "." + (if (extension.length == 0) "m4a" else extension)
        val copied = CoroutineLauncher.runIn(
            Dispatchers.IO,
            RecordingFileCopier(recording, repository.context, noteId, fileName, null)
        ) as File? ?: return null
        val relativePath = "notes/" + noteId + "/" + fileName
        val entity = NoteEntity(
            noteId,
            relativePath,
            copied.absolutePath,
            NoteType.Meeting.value,
            NoteSource.MeetingRecording.value,
            title,
            duration = duration,
            createdAt = now,
            updatedAt = now
        )
        try {
            noteDao.insertNote(entity)
            // The note now points at the copied file, so an older recording can go.
            existing?.absolutePath?.takeIf { it != copied.absolutePath }?.let { File(it).delete() }
            return noteId
        } catch (e: Throwable) {
            // Without this delete, a failed insert would leave a copied file that no note row
            // points to.
            copied.delete()
            throw e
        }
    }
}
