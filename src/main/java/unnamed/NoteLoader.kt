/*
 * Loads notes either by a collection's id list or as inlinks for the query.
 */
package unnamed

import ai.brironex.data.model.NoteItem

class NoteLoader(
    private val repository: NoteRepository,
    private val query: String,
) {
    suspend fun loadCollectionNotes(): List<NoteItem> {
        val noteIds = repository.collectionDao.getCollectionById(query)
        if (noteIds.isEmpty()) return emptyList()
        // Ids with no stored note are dropped, and the rest keep their order.
        val entities = noteIds.mapNotNull { noteId ->
            repository.noteDao.getNoteById(noteId)
        }
        return repository.toNoteItems(entities)
    }

    suspend fun loadInnerLinkNotes(): List<NoteItem> = repository.getInlinks(query)
}
