/*
 * Where a note's files live: each note has its own directory, <filesDir>/notes/<noteId> (the
 * note's relativePath "notes/<noteId>"), holding its text in content.md beside any captured files.
 */
package unnamed

import android.content.Context
import java.io.File

object NoteFileUtils {
    const val CONTENT_FILE = "content.md"

    @JvmStatic
    fun getNoteDirectory(context: Context, noteId: String): File = File(context.filesDir, "notes/$noteId")

    /** The note's content file; its directory is created, the file itself is not. */
    @JvmStatic
    fun getNoteFile(context: Context, noteId: String): File =
        File(getNoteDirectory(context, noteId).apply { mkdirs() }, CONTENT_FILE)
}
