package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Replaces a note's WAV recording with an M4A file produced from [noteFile].
 *
 * Returns false when [noteFile] fails validation, the note or its WAV file is unusable,
 * the conversion fails or yields an empty file, or the database update does
 * not affect exactly one row.
 */
class NoteOptimizationValidator(
    val noteId: String,
    val noteFile: File,
    val deps: NoteRepository,
) {
    /** True if the original WAV was validated and replaced by a usable M4A. */
    suspend fun validate(): Boolean {
        val taskId = "validate-note-optimization-${this.noteId}"
        val validated = TaskRunner.run(taskId, STEP_TIMEOUT_MS, task = FileTask(noteFile, 5))
        // A success that carries anything other than true counts as failure.
        if (validated !is TaskSuccess || validated.value != true) return false

        val note = deps.noteDao.getNoteById(this.noteId) ?: return false
        val originalPath = File(note.absolutePath)
        val fileValid = originalPath.extension.equals("wav", ignoreCase = true) &&
            AudioFiles.isValidAudioFile(originalPath)
        if (!fileValid) return false

        val m4aName = "${this.noteId}.m4a"
        val optimized = withContext(Dispatchers.IO) {
            convertToM4a(
                sourceFile = noteFile,
                context = deps.context,
                fileName = this@NoteOptimizationValidator.noteId,
                outputFileName = m4aName,
            )
        } ?: return false

        if (optimized.length() == 0L) {
            // Deleted so that a rejected conversion leaves no stray file.
            optimized.delete()
            return false
        }

        val relativePath = "notes/${this.noteId}/$m4aName"
        // Later than both the modified and the sync date, capped at Long.MAX_VALUE.
        val latestDate = maxOf(note.modifiedDate, note.syncDate)
        // Example: modified 1000, sync 2000, now 1500 gives 2001; now 3000 gives 3000.
        val clockBaseline = maxOf(
            System.currentTimeMillis(),
            if (latestDate != Long.MAX_VALUE) latestDate + 1 else Long.MAX_VALUE,
        )
        val swapped = deps.noteDao.replaceWithOptimizedAudio(
            noteId = this.noteId,
            wavPath = originalPath.absolutePath,
            m4aPath = relativePath,
            optimizedPath = optimized.absolutePath,
            clockBaseline = clockBaseline,
        )
        // The WAV is deleted only after exactly one row points to the M4A. Otherwise the M4A is
        // removed and the WAV is kept.
        if (swapped == 1) {
            originalPath.delete()
            return true
        }
        optimized.delete()
        return false
    }

    private companion object {
        const val STEP_TIMEOUT_MS = 30_000L
    }
}
