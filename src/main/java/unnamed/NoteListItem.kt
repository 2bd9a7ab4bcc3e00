/*
 * A row of the main list that is not yet a note: a recording being saved or recovered, under its
 * session id, with the id of the note it became (once saved) in noteId.
 */
package unnamed

data class NoteListItem(
    @JvmField val id: String,
    @JvmField val title: String,
    @JvmField val timestamp: Long,
    @JvmField val syncState: SyncState,
    @JvmField val noteId: String?,
)
