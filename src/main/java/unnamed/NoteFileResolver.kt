/*
 * Loads a note by id and returns null unless it exists and is a meeting recording; mode then picks
 * the result type. Highlights mode also needs a sync restriction and an existing file, returning a
 * MeetingHighlightsSource. WAV mode returns the file only if its extension is wav,
 * repository.canUpload allows it and AudioFileChecker accepts it. Any other mode returns a Boolean
 * for the wav extension, so callers cast the Any? by mode.
 */
package unnamed

import ai.brironex.data.model.NoteSource
import java.io.File

/**
 * Loads a meeting-recording note and resolves, depending on [mode], its sync source,
 * its usable WAV file, or whether its file is a WAV file.
 */
class NoteFileResolver(
    private val repository: NoteRepository,
    private val noteId: String,
    private val mode: Int
) {
    suspend fun resolve(): Any? {
        val note = repository.noteDao.getNoteById(noteId)
        return when (mode) {
            ACCOUNT_MODE_HIGHLIGHTS -> {
                // Null restrictions make contains yield null, which is not true, so the note is
                // rejected.
                if (note == null || note.noteSource != NoteSource.MeetingRecording.value || note.restrictions?.contains("sync") != true) {
                    return null
                }
                val report = File(note.absolutePath).takeIf { it.isFile }
                report?.let {
                    MeetingHighlightsSource(
                        it,
                        referenceTimeFor(repository.referenceTimes, noteId),
                        note.config?.fileTimes
                    )
                }
            }
            ACCOUNT_MODE_WAV -> {
                if (note == null || note.noteSource != NoteSource.MeetingRecording.value) return null
                val audio = File(note.absolutePath)
                // Extension match ignores case, so MEETING.WAV passes.
                if (audio.extension.equals("wav", ignoreCase = true) && repository.canUpload(note, audio)) {
                    audio.takeIf { AudioFileChecker.isReadableAudio(it) }
                } else {
                    null
                }
            }
            else -> {
                if (note == null || note.noteSource != NoteSource.MeetingRecording.value) return null
                // The file is not checked for existence here.
                File(note.absolutePath).extension.equals("wav", ignoreCase = true)
            }
        }
    }

    companion object {
        const val ACCOUNT_MODE_HIGHLIGHTS = 0
        const val ACCOUNT_MODE_WAV = 1
    }
}
