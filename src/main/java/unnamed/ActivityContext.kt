/*
 * A context that carries the user's upload settings; NoteRepository reads them to decide whether
 * a capture waits for a later upload.
 */
package unnamed

interface ActivityContext {
    val appSettings: AppSettings

    data class AppSettings(val allowCellularUpload: Boolean)
}
