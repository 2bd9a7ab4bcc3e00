/*
 * Turns note entities into NoteItem models in input order. Favorite times are fetched in one batch
 * for all IDs first. Each entity's type and source then decide what is loaded: an audio duration
 * read from media metadata, text read from a file and rendered through the repository's helper, or
 * neither. Missing files give empty text or zero duration, and metadata failures are logged and
 * give zero.
 */
package unnamed

import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.NoteType
import android.media.MediaMetadataRetriever
import android.text.SpannableStringBuilder
import java.io.File

class NoteItemListBuilder(private val repository: NoteRepository, private val entities: List<NoteEntity>) {
    suspend fun build(): List<NoteItem> {
        val idList = entities.map { it.noteId }
        val favoriteTimes = repository.getFavoriteTimes(idList)
        val result = mutableListOf<NoteItem>()
        entities.forEach { entity ->
            val isImage = entity.noteType == NoteType.File.value && entity.noteSource == NoteSource.Image.value
            val isMeetingAudio = entity.noteType == NoteType.Meeting.value && entity.noteSource == NoteSource.MeetingRecording.value
            val isAudio = entity.noteType == NoteType.File.value && entity.noteSource == NoteSource.Audio.value
            val isVideo = entity.noteType == NoteType.File.value && entity.noteSource == NoteSource.Video.value
            val isText = entity.noteType == NoteType.File.value && entity.noteSource == NoteSource.Text.value
            val isDocument = entity.noteType == NoteType.File.value && entity.noteSource in setOf(NoteSource.Word.value, NoteSource.PPT.value, NoteSource.PDF.value)
            // Every branch assigns this exactly once, so it can stay a val; raw stays empty unless
            // a text file is actually read.
            val rich: SpannableStringBuilder?
            var raw = ""
            val duration = if (isImage) {
                rich = null
                0L
            } else if (isMeetingAudio || isAudio) {
                rich = null
                try {
                    // A missing file gives 0 before any retriever is created.
                    if (File(entity.absolutePath).exists()) {
                        val retriever = MediaMetadataRetriever()
                        // The finally releases the retriever even when setDataSource throws; that
                        // exception then reaches the outer catch, which turns it into 0.
                        val durationText = try {
                            retriever.setDataSource(entity.absolutePath)
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        } finally {
                            retriever.release()
                        }
                        // The duration key is milliseconds as text, so "183250" becomes 183250L;
                        // an absent or unparsable value gives 0.
                        durationText?.toLongOrNull() ?: 0L
                    } else 0L
                } catch (e: Exception) {
                    AppLogger.e(e, "Failed to get media duration: ${entity.absolutePath}")
                    0L
                }
            } else if (isText) {
                val file = File(entity.absolutePath)
                if (file.exists()) raw = FileUtils.readFileText(file)
                val r = raw
                // Empty text, including from a missing file, yields null rich text; non-empty text
                // is normalized before rendering.
                rich = if (r.isNotEmpty()) repository.lazyHelper.value.render(TextNormalizer.normalize(r)) else null
                0L
            } else if (isVideo || isDocument) {
                rich = null
                0L
            } else {
                // Any other note type reads its text from the note's own file, creating no folder (a deleted note's stays gone).
                val file = File(NoteFileUtils.getNoteDirectory(repository.context, entity.noteId), NoteFileUtils.CONTENT_FILE).takeIf { it.exists() }
                if (file != null) raw = FileUtils.readFileText(file)
                val r = raw
                rich = if (r.isNotEmpty()) repository.lazyHelper.value.render(TextNormalizer.normalize(r)) else null
                0L
            }
            // Notes with no favorite entry get timestamp 0.
            val ts = favoriteTimes[entity.noteId] ?: 0L
            result += NoteItem.fromEntity(entity, raw, rich, duration, ts, repository.context.getString(ai.brironex.R.string.untitled_record))
        }
        return result
    }
}
