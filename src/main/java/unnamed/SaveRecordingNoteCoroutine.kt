/*
 * Saves a finished recording as a meeting note and returns its id, or null when the recording is
 * rejected or no saved file results. An existing note with a valid file returns early. Otherwise
 * the notes text is written through a temp file, the audio file is produced under the IO
 * dispatcher, and a NoteEntity is inserted.
 */
package unnamed

import ai.brironex.data.db.dao.NoteDao
import ai.brironex.data.db.entity.NoteConfig
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.NoteType

import android.content.Context

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveRecordingNoteCoroutine(
	val repository: NoteRepository,
	val noteId: String,
	val recordingFile: File,
	val notes: String,
	val extraNotes: String,
	val sessionMetadata: RecordingSession?,
	val recordingMode: RecordingMode,
	val optionEnabled: Boolean?,
	val syncEnabled: Boolean,
	val title: String,
	val duration: Long) : suspend (CoroutineScope) -> String? {
	override suspend fun invoke(scope: CoroutineScope): String? {
		val context: Context = repository.context
		val noteDao: NoteDao = repository.noteDao
		val existingNote = noteDao.getNoteById(noteId)
		if (existingNote != null && RecordingFileValidator.isValid(File(existingNote.absolutePath))) {
			// The note is already saved, so a different recordingFile counts as a duplicate and is
			// deleted, and nothing is rewritten.
			if (recordingFile.absolutePath != existingNote.absolutePath) {
				recordingFile.delete()
			}
			return noteId
		}
		// This is also reached when an existing note's file is invalid; that old file is deleted
		// only after the insert below.
		if (!RecordingFileValidator.isValid(recordingFile)) {
			Logger4.instance.w("Reject invalid recording file: ${recordingFile.absolutePath}")
			return null
		}
		val metadata = AudioMetadataReader.read(recordingFile)
		val timeInMillis = System.currentTimeMillis()
		val notesFile = NoteFileUtils.getNoteFile(context, noteId)
		var noteText = notes
		// For example, notes "A" and extraNotes "B" give "A\n\nB", while blank notes give just
		// "B".
		if (extraNotes.length != 0) {
			noteText = if (noteText.isBlank()) extraNotes else "$noteText\n\n$extraNotes"
		}
		// Written to a temporary file first, then renamed over the notes file
		val tempFile = File(notesFile.parentFile, "${notesFile.name}.tmp")
		try {
			FileOutputStream(tempFile).use { stream ->
				val bytes = noteText.toByteArray(Charsets.UTF_8)
				stream.write(bytes)
				// The sync flushes the bytes to disk before the rename makes them visible under
				// the real name.
				stream.fd.sync()
			}
			if (!tempFile.renameTo(notesFile)) {
				throw IllegalStateException("Could not save recording notes")
			}
		} finally {
			// After a successful rename this finds nothing to delete; after a failure it removes
			// the partial temp file.
			tempFile.delete()
		}
		val extension = recordingFile.extension
		// For example, noteId n1 with recording.wav gives n1.wav, and a recording with no
		// extension gives n1.m4a.
		val fileName = noteId + "." + (if (extension.length == 0) "m4a" else extension)
		val savedFile = withContext(Dispatchers.IO, MediaRetrieverDisposable(recordingFile, context, noteId, fileName, null, 1))
		if (savedFile == null) {
			return null
		}
		val relativePath = "notes/$noteId/$fileName"
		val absolutePath = savedFile.absolutePath
		val value = NoteType.Meeting.value
		val value2 = NoteSource.MeetingRecording.value
		// The session's transcript language is the note's language, which the upload sends.
		val language = sessionMetadata?.language?.code
		// The sync flag drives both the pending status and the "sync" tag, and leaving it off
		// makes both null.
		val syncStatus = if (syncEnabled) NoteContent.Pending else null
		val config = NoteConfig(recordingMode, syncStatus, smartCorrection = optionEnabled, fileInfo = metadata)
		val tags = if (syncEnabled) listOf("sync") else null
		val noteEntity = NoteEntity(
			noteId, relativePath, absolutePath, value, value2, title,
			createdDate = timeInMillis,
			modifiedDate = timeInMillis,
			restrictions = tags,
			language = language,
			config = config,
		)
		try {
			noteDao.insertNote(noteEntity)
			// The old file is removed only after the insert succeeds, and only when its path
			// differs from the new one.
			if (existingNote != null && existingNote.absolutePath != savedFile.absolutePath) {
				File(existingNote.absolutePath).delete()
			}
			return noteId
		} catch (th: Throwable) {
			// On failure the new saved file is deleted before rethrowing, while the notes file
			// written earlier stays in place.
			savedFile.delete()
			throw th
		}
	}
}
