/*
 * The plain-text files that the bundled text reader page (web/editor/text-file-reader.html) shows:
 * the file's lower-case extension when it is one of them, which is also the reader type the page
 * is told, otherwise null.
 */
package unnamed

object TextFileReader {
    private val readable = setOf("txt", "md", "markdown", "csv", "json", "log")

    fun readableExtension(name: String): String? =
        name.substringAfterLast('.', "").lowercase().takeIf { it in readable }
}
