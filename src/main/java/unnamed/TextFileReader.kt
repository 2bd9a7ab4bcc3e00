/*
 * Which downloaded files the bundled text reader page (text-file-reader.html) shows: the text
 * types the desktop file preview also shows as text. The extension is returned lower-cased, or
 * null when the reader does not take the file.
 */
package unnamed

import java.util.Locale

object TextFileReader {
    private val readable = setOf("txt", "md", "markdown", "csv", "json", "log")

    fun readableExtension(name: String): String? =
        name.substringAfterLast('.', "").lowercase(Locale.ROOT).takeIf { it in readable }
}
