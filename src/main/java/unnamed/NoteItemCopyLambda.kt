/*
 * Returns copies of the note items, with restrictions and a target desktop device id looked up by
 * each note's id; ids missing from either map get null for that field.
 */
package unnamed

import ai.brironex.data.model.NoteItem

class NoteItemCopyLambda : suspend (List<NoteItem>, Pair<*, *>, String, Map<String, String>) -> Any? {

    override suspend fun invoke(
        items: List<NoteItem>,
        boundaries: Pair<*, *>,
        query: String,
        titles: Map<String, String>,
    ): Any? {
        // Restrictions only apply when they were loaded for the current query
        val restrictionsById: Map<String, Request2> = if (boundaries.first == query) {
            boundaries.second as Map<String, Request2>
        } else {
            DisconnectedStatus.ErrorMessages
        }
        return items.map { item ->
            item.copy(
                restrictions = restrictionsById[item.noteId],
                targetDesktopDeviceId = titles[item.noteId],
            )
        }
    }
}
