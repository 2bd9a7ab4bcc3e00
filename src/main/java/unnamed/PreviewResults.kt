/*
 * Pairs the office reader's presentation page (the HTML the desktop exported) with the script that
 * runs on it, in the order NoteEditorHost.openPresentation takes them.
 */
package unnamed

object PreviewResults {
    fun from(script: String, html: String): Pair<String, String> = Pair(html, script)
}
