/*
 * Marks the referenced lines in a file preview's text: the characters from start to end
 * (inclusive) are wrapped in a mark element, which the preview page highlights and scrolls to.
 */
package ai.brironex.ui.viewer

object HighlightOptions {
    fun injectSelectionHighlight(text: String, start: Int, end: Int): String =
        text.substring(0, start) + "<mark>" + text.substring(start, end + 1) + "</mark>" + text.substring(end + 1)
}
