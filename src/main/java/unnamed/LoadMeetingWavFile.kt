/*
 * Looks up a note by id and, only for meeting recordings, checks its stored path for a wav
 * extension; the loader also requires a valid audio file before returning it.
 */
package unnamed

import ai.brironex.data.model.NoteSource
import java.io.File

suspend fun loadMeetingWavFile(repository: NoteRepository, noteId: String): File? {
    val entity = repository.noteDao.getNoteById(noteId) ?: return null
    if (entity.noteSource != NoteSource.MeetingRecording.value) return null
    val wavFile = File(entity.absolutePath)
    if (FileUtils.getExtension(wavFile).equals("wav", ignoreCase = true)) {
        if (AudioFiles.isValidAudioFile(wavFile)) {
            return wavFile
        }
    }
    return null
}

/**
 * Returns null for a missing or non-meeting note, and false for one with another extension.
 */
suspend fun isMeetingWavFile(repository: NoteRepository, noteId: String): Boolean? {
    val entity = repository.noteDao.getNoteById(noteId) ?: return null
    if (entity.noteSource != NoteSource.MeetingRecording.value) return null
    return FileUtils.getExtension(File(entity.absolutePath)).equals("wav", ignoreCase = true)
}
