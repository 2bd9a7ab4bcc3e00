/*
 * Maps a stored note to the values sent when uploading it: content kind, transcript language, MIME
 * type and title, derived from the note's type, source, language and title fields.
 */
package ai.brironex.data.sync

import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.NoteType
import unnamed.TranscriptLanguage

object SyncUploadPayloadPolicy {
    fun contentTypeFor(note: NoteEntity): String = when {
        // Type is checked before source, so a normal note is "text" even when its source is Image.
        note.noteType == NoteType.NormalNote.value -> "text"
        note.noteSource == NoteSource.Image.value -> "image"
        else -> "file"
    }

    fun languageFor(note: NoteEntity): String? =
        note.language
            ?.takeIf { note.noteSource == NoteSource.MeetingRecording.value }
            ?.takeIf { TranscriptLanguage.findByCodeOrNull(it) != null }

    fun mediaTypeFor(note: NoteEntity): String = when (note.noteSource) {
        NoteSource.Image.value -> "image/*"
        NoteSource.Audio.value, NoteSource.MeetingRecording.value -> "audio/*"
        NoteSource.Video.value -> "video/*"
        else -> "application/octet-stream"
    }

    /**
     * A null title falls back to the caller's default.
     */
    fun titleForUpload(note: NoteEntity, defaultTitle: String): String = note.title ?: defaultTitle
}
