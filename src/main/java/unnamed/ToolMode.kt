/*
 * The note filters of the main screen (the header's filter pills): All, or one kind of note. A
 * note is shown when it matches any selected filter; no filter, or All, shows every note.
 */
package unnamed

import ai.brironex.R
import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.NoteType

enum class ToolMode(@JvmField val titleRes: Int) {
    All(R.string.filter_all),
    Favorites(R.string.filter_favorites),
    Audio(R.string.filter_audio),
    Images(R.string.filter_images),
    Notes(R.string.filter_notes),
    Files(R.string.filter_files);

    fun matches(note: NoteItem): Boolean = when (this) {
        All -> true
        Favorites -> note.isFavorited
        Audio -> note.isAnyAudio
        Images -> note.isImageNote
        Notes -> note.category == NoteType.NormalNote
        Files -> note.category == NoteType.File && !note.isAnyAudio && !note.isImageNote
    }
}
