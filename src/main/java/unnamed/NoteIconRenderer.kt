/*
 * The type icon and type label of a note card that is not a file, by the note's source or, failing
 * that, its category value.
 */
package unnamed

import ai.brironex.R

object NoteIconRenderer {
    @JvmField
    val ICON_RES: Map<String, Int> = mapOf(
        "Note" to R.drawable.ic_type_note,
        "Manual" to R.drawable.ic_type_note,
        "Meeting" to R.drawable.ic_type_recording,
        "MeetingRecording" to R.drawable.ic_type_recording,
        "Collection" to R.drawable.ic_file_type_collection,
    )

    @JvmField
    val LABEL_RES: Map<String, Int> = mapOf(
        "Note" to R.string.note_type_note,
        "Meeting" to R.string.note_type_recording,
        "MeetingRecording" to R.string.note_type_recording,
        "File" to R.string.note_type_file,
    )
}
