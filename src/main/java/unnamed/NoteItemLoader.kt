/*
 * Turns a list of note entities into display items in one pass. Favorite timestamps are fetched
 * once for all note ids. Each entity is then classified by its type and source pair, which decides
 * whether a file size is measured and where its preview text comes from. Non-empty preview text is
 * cleaned and rendered as markdown, and the results go into NoteItem.fromEntity along with the
 * repository's default title.
 */
package unnamed

import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.NoteType
import java.io.File

class NoteItemLoader(
    private val repository: NoteRepository,
    private val entities: List<NoteEntity>
) {
    suspend fun load(): List<NoteItem> {
        val noteIds = entities.map { it.noteId }
        // This is one batched lookup for every id, and a note missing from the returned map gets a
        // favorite timestamp of 0 below.
        val favorites = repository.getFavoriteTimestamps(noteIds)
        return entities.map { entity ->
            val isImage = entity.noteType == NoteType.File.value &&
                entity.noteSource == NoteSource.Image.value
            val isVideo = entity.noteType == NoteType.Meeting.value &&
                entity.noteSource == NoteSource.MeetingRecording.value
            val isAudio = entity.noteType == NoteType.File.value &&
                entity.noteSource == NoteSource.Audio.value
            val isVideoFile = entity.noteType == NoteType.File.value &&
                entity.noteSource == NoteSource.Video.value
            val isText = entity.noteType == NoteType.File.value &&
                entity.noteSource == NoteSource.Text.value
            val isDocument = entity.noteType == NoteType.File.value &&
                entity.noteSource in listOf(NoteSource.Word.value, NoteSource.PPT.value, NoteSource.PDF.value)
            // duration in milliseconds, only for meeting recordings and audio files
            val duration = if (!isImage && (isVideo || isAudio)) {
                AudioMetadataReader.read(File(entity.absolutePath))["duration"]?.toLongOrNull() ?: 0L
            } else {
                0L
            }
            // content preview
            val preview = if (isImage || isVideo || isAudio || isVideoFile || isDocument) {
                ""
            } else if (isText) {
                val file = File(entity.absolutePath)
                if (file.exists()) file.readText(Charsets.UTF_8) else ""
            } else {
                // An entity that matches none of the classified cases reads its text from the file
                // that noteFile builds from its note id, and a missing file gives an empty
                // preview.
                val file = noteFile(repository.context, entity.noteId)
                if (file.exists()) file.readText(Charsets.UTF_8) else ""
            }
            // markdown
            val spannable = if (preview.isNotEmpty()) {
                repository.markdownRenderer.render(cleanSnippet(preview))
            } else {
                null
            }
            NoteItem.fromEntity(
                entity,
                preview,
                spannable,
                duration,
                favorites[entity.noteId] ?: 0L,
                repository.getDefaultTitle()
            )
        }
    }
}
