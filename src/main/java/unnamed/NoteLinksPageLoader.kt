/*
 * Loads one page of a note's sub-links and resolves each one to its note, dropping links whose
 * note lookup returns null.
 */
package unnamed

import ai.brironex.data.model.NoteItem

class NoteLinksPageLoader(
    private val page: Int,
    private val pageSize: Int,
    private val noteRepository: NoteRepository,
    private val noteId: String
) {

    suspend fun load(): Pair<List<NoteItem>, Int> {
        // Clamps the input: page 0 becomes 1 and pageSize 250 becomes 100. Page 3 with pageSize 20
        // reads from offset 40.
        val safePage = if (page < 1) 1 else page
        val safeLimit = pageSize.coerceIn(1, 100)
        val offset = (safePage - 1) * safeLimit

        val admittedSubLinks = noteRepository.subLinkDao.getSubLinksInRange(
            noteId = noteId,
            limit = safeLimit,
            offset = offset,
        )

        val outgoingLinksCount = noteRepository.subLinkDao.getSubLinksForNote(noteId).size

        val linkedNotes = admittedSubLinks.mapNotNull { subLink ->
            noteRepository.noteDao.getNoteById(subLink.linkId)
        }

        return Pair(
            noteRepository.toNoteItems(linkedNotes),
            outgoingLinksCount,
        )
    }
}
