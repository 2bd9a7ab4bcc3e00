/*
 * Finds the link in shared text (MainActivity.handleTextShare sends it to the desktop): the first
 * http or https URL up to the next whitespace, quote or angle bracket (the end of an anchor's
 * address in shared HTML), or CJK or full-width punctuation (an app's share text puts "，" right
 * after its link).
 */
package unnamed

object LinkParser {
    fun findUrl(text: String): String? = Regex("https?://[^\\s\"'<>\\u3000-\\u303F\\uFF00-\\uFFEF]+").find(text)?.value
}
