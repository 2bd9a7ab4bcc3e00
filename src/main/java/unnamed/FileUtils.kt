/*
 * File helpers the app calls from Java and Kotlin: name and extension, reading and writing text,
 * copying, and deleting files and folders. They hand on to kotlin.io.
 */
package unnamed

import java.io.File
import java.nio.charset.Charset

object FileUtils {
    @JvmStatic
    fun getName(file: File): String = file.name

    /** The part of the name after the last dot, or "" when there is none. */
    @JvmStatic
    fun getExtension(file: File): String = file.extension

    @JvmStatic
    fun getFileExtension(file: File): String = file.extension

    @JvmStatic
    fun extension(file: File): String = file.extension

    @JvmStatic
    fun extensionOf(file: File): String = file.extension

    @JvmStatic
    fun resolve(parent: File, relative: String): File = parent.resolve(relative)

    @JvmStatic
    fun readText(file: File, charset: Charset): String = file.readText(charset)

    @JvmStatic
    fun readFileText(file: File): String = file.readText()

    @JvmStatic
    fun writeText(file: File, text: String) = file.writeText(text)

    /** Copies the file to target; an existing target is not overwritten (FileAlreadyExistsException). */
    @JvmStatic
    fun copy(source: File, target: File): File = source.copyTo(target)

    @JvmStatic
    fun copyFile(source: File, target: File): File = source.copyTo(target)

    /** Deletes a file or a folder with everything in it; false when something could not be deleted. */
    @JvmStatic
    fun deleteRecursively(file: File): Boolean = file.deleteRecursively()

    @JvmStatic
    fun deleteFile(file: File): Boolean = file.deleteRecursively()

    @JvmStatic
    fun deleteTempDir(dir: File?) {
        dir?.deleteRecursively()
    }

    /** Like deleteRecursively, but a failure is ignored. */
    @JvmStatic
    fun deleteQuietly(file: File?) {
        try {
            file?.deleteRecursively()
        } catch (e: Exception) {
            // Nothing to do: the file stays.
        }
    }
}
