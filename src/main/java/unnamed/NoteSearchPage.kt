/*
 * Picks one of four note queries, depending on whether a non-blank query and a non-empty tag list
 * are present, then maps the resulting entities to items.
 */
package unnamed

import ai.brironex.data.model.NoteItem
import kotlinx.coroutines.CoroutineScope

class NoteSearchPage(
    val page: Int,
    val pageSize: Int,
    val query: String?,
    val tagIds: List<String>?,
    val repository: NoteRepository,
) {

    suspend operator fun invoke(scope: CoroutineScope): List<NoteItem> {
        val entities = when {
            // Pages are 1-based: page 3 with pageSize 20 gives offset 40. The query is wrapped in
            // % on both sides.
            !query.isNullOrBlank() && !tagIds.isNullOrEmpty() ->
                repository.noteDao.searchNotes("%$query%", tagIds, limit = pageSize, offset = (page - 1) * pageSize)
            !query.isNullOrBlank() ->
                repository.noteDao.getNoteSummaries("%$query%", pageSize, (page - 1) * pageSize)
            !tagIds.isNullOrEmpty() ->
                repository.noteDao.queryNotesInRange(tagIds, pageSize, (page - 1) * pageSize)
            else -> repository.noteDao.getNotesPage(limit = pageSize, offset = (page - 1) * pageSize)
        }
        return repository.toNoteItems(entities)
    }
}
