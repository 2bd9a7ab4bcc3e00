/*
 * Finds the link in shared text (MainActivity.handleTextShare): the first http or https URL, up to
 * the next whitespace, as buildSharedTextTitle strips it from the title.
 */
package unnamed

object LinkParser {
    private val url = Regex("https?://\\S+")

    fun findUrl(text: String): String? = url.find(text)?.value
}
