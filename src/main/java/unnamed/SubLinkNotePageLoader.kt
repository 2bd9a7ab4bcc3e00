/*
 * Normalizes the page inputs, reads one page of sub-links and the full sub-link count, then
 * resolves each link to its note.
 */
package unnamed

import ai.brironex.data.db.entity.NoteEntity

/**
 * 子链接分页加载器
 * 通过分页读取子链接并转换为笔记列表，同时返回总数
 */
class SubLinkNotePageLoader(
    private val pageNumber: Int,
    private val pageSize: Int,
    private val noteRepository: NoteRepository,
    private val parentNoteId: String
) {

    suspend fun load(): Pair<List<NoteEntity>, Int> {
        val normalizedPageNumber = if (pageNumber < 1) 1 else pageNumber
        val normalizedPageSize = ObjectUtils2.clamp(pageSize, 1, 100)
        // For example, page 3 with size 20 skips 40 rows, and page 0 is treated as page 1.
        val pageOffset = (normalizedPageNumber - 1) * normalizedPageSize

        // Fetch data from DAOs (they are already suspend functions)
        val pageEntities = noteRepository.subLinkDao.getSubLinksPage(parentNoteId, normalizedPageSize, pageOffset)
        // The total counts every sub-link, so it can exceed the number of notes returned when a
        // linked note is missing.
        val totalElements = noteRepository.subLinkDao.getSubLinksForNote(parentNoteId).size

        val noteItems = buildList {
            pageEntities.forEach { subLink ->
                val note = noteRepository.noteDao.getNoteById(subLink.linkId)
                note?.let { add(it) }
            }
        }

        return noteRepository.toNoteItems(noteItems) to totalElements
    }
}
