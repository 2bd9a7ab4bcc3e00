/*
 * Replaces a note's WAV recording with an m4a encoding. The source file is first validated under a
 * timeout, then the stored row and its current audio are checked. After that, the source is hashed
 * and encoded on the IO dispatcher, and the row is repointed in one DAO update. Either the old WAV
 * or the new file is deleted, depending on whether exactly one row changed.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NoteAudioMigration(
    private val noteId: String,
    private val sourceFile: File,
    private val noteStore: NoteRepository,
) {
    suspend fun migrate(): Boolean {
        val validation =
            TimeoutRunner.runWithTimeout(
                "validate-note-optimization-$noteId",
                30000L,
                FileTask(sourceFile, 3),
            ) as? TaskSuccess
        // A timeout, a non-success result or a false value all abort without touching any file.
        if (validation == null || !(validation.value as Boolean)) return false
        val row = noteStore.noteDao.getNoteById(noteId) ?: return false
        val currentAudio = File(row.absolutePath)
        // Only a WAV that is uploadable and readable is migrated; anything else leaves the note as
        // it is.
        if (!currentAudio.extension.equals("wav", true) || !noteStore.canUpload(row, currentAudio) || !AudioValidator.isReadableAudio(currentAudio)) return false

        val sourceHash = hashFile(sourceFile)
        val compressedAudio = "$noteId.m4a"
        val encoded = withContext(
            Dispatchers.IO,
            CoroutineTask2(
                sourceFile,
                noteStore.context,
                noteId,
                compressedAudio,
                null,
                1,
            ) as suspend CoroutineScope.() -> File?,
        ) ?: return false
        if (encoded.length() == 0L) {
            encoded.delete()
            return false
        }

        val cloudAudioPath = "notes/$noteId/$compressedAudio"
        val modifiedDate = maxOf(row.modifiedDate, row.syncDate)
        // The new date is later than both stored dates, saturating at Long.MAX_VALUE instead of
        // overflowing. Example: modified 1000, sync 1500, now 1200 gives max(1200, 1501) = 1501.
        val nextModifiedDate =
            maxOf(System.currentTimeMillis(), modifiedDate.takeIf { it != Long.MAX_VALUE }?.plus(1L) ?: Long.MAX_VALUE)
        val updatedRows =
            noteStore.noteDao.updateNoteConfig(
                noteId = noteId,
                uriString = currentAudio.absolutePath,
                cloudAudioPath = cloudAudioPath,
                absolutePath = encoded.absolutePath,
                newModifiedDate = nextModifiedDate,
                mediaHash = sourceHash,
            )
        // Any count other than one keeps the original WAV and discards the encoding.
        return if (updatedRows == 1) {
            currentAudio.delete()
            true
        } else {
            encoded.delete()
            false
        }
    }
}
