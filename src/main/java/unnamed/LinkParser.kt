/*
 * Finds the link in shared text (MainActivity.handleTextShare sends it to the desktop): the first
 * http or https URL up to the next whitespace, the same links that the shared text's title leaves
 * out.
 */
package unnamed

object LinkParser {
    fun findUrl(text: String): String? = Regex("https?://\\S+").find(text)?.value
}
