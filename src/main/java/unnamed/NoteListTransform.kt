/*
 * Adjusts note and recording lists: one method attaches cached summaries to notes as their
 * companion, the other drops recordings already covered by a shown note.
 */
package unnamed

import ai.brironex.data.model.NoteItem

class NoteListTransform {
    suspend fun applyRecordingSummaries(
        notes: List<NoteItem>,
        summaryState: RecordingSummaryState,
        cachedRecordingId: String,
    ): List<NoteItem> {
        // Summaries only apply when they belong to the requested recording
        val summaryMap = if (summaryState.recordingId == cachedRecordingId) {
            summaryState.summaries
        } else {
            mapOf()
        }
        return notes.map {
            // Notes without a summary get a null companion, which clears any earlier one.
            it.copy(companion = summaryMap.get(it.noteId))
        }
    }

    suspend fun filterByMode(
        notes: List<RecordingItem>,
        filteredNotes: List<NoteItem>,
        listMode: ListMode,
    ): List<RecordingItem> {
        val noteIds = filteredNotes.map(NoteItem::noteId)
        val filterNoteIdList = noteIds.toSet()
        return when (listMode) {
            // Recordings with no noteId always stay. With filtered ids {a} and recordings a, b and
            // one without an id, the result is b and the one without an id. Other modes give an
            // empty list.
            ListMode.All, ListMode.Audio -> notes.filter { it.noteId == null || !(filterNoteIdList.contains(it.noteId)) }
            else -> emptyList()
        }
    }
}
