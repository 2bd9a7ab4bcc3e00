/*
 * Whether a recording's audio file can be kept as a note: a file with more than a WAV header in it.
 */
package unnamed

import java.io.File

object RecordingFileValidator {
    @JvmStatic
    fun isValid(file: File): Boolean = file.isFile && file.length() > 44L
}
