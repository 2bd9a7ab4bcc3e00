/*
 * Loads notes in pages and publishes progress through a shared state. The two repository helpers
 * turn id lists into notes and drop ids that have no stored note. The page loader walks the
 * requested pages and appends each non-empty page to a `pageBuffer`, which is created on first
 * use. After each page it publishes a loaded state marked in progress, and a final state marked
 * done after the last page. Some remote failures switch the state to unavailable instead of
 * propagating.
 */
package unnamed

import android.os.DeadObjectException
import android.os.RemoteException
import kotlin.concurrent.withLock
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

private suspend fun NoteRepository.loadNotesByCollection(collectionId: String): List<Note> {
    val entities = collectionDao.getCollectionById(collectionId)
    // With no ids for the collection, returns at once without touching `noteDao`.
    if (entities.isEmpty()) return emptyList()
    return entities
        .mapNotNull { id -> noteDao.getNoteById(id) }
        .toNoteItems()
}

private suspend fun NoteRepository.loadNotesByInnerLink(noteId: String): List<Note> {
    val ids = innerLinkDao.getAllInnerLinks().filter { it.linkId == noteId }.map { it.noteId }
    return ids
        .mapNotNull { id -> noteDao.getNoteById(id) }
        .toNoteItems()
}

private suspend fun NotePageLoader.loadPagesInto(
    pages: ArrayList<Int>,
    pageSize: String,
    jobRange: IntRange,
    total: Int,
    trimTo: Int
) {
    try {
        for (page in pages) {
            // Checking before each page stops a cancelled job between pages.
            coroutineContext.ensureActive()
            val notes = loadPages(pageSize, page)
            // Null or empty pages create no buffer and publish no state.
            if (notes.isNullOrEmpty()) continue

            var buffer = pageBuffer
            // Created only on the first non-empty page and stored in `pageBuffer`, so later pages
            // and the final state reuse it.
            if (buffer == null) {
                buffer = SparseListBuffer(total)
                pageBuffer = buffer
            }
            buffer.add(page, notes)

            // Trims only when `trimTo` is non-zero and this page number equals `total`; an
            // out-of-range trim is ignored.
            if (trimTo != 0 && page == total) {
                try {
                    buffer.trim(trimTo)
                } catch (ignore: IndexOutOfBoundsException) {
                }
            }

            // 一步步发状态改变通知
            while (true) {
                val old = state.value
                val notify = NotesLoadedState(
                    pageSize, jobRange,
                    buffer.lock.withLock { buffer.pages.clone() }, buffer.snapshot(),
                    true
                )
                // Retries until no other writer changed the state between read and write; the
                // final `true` marks loading still in progress.
                if (state.compareAndSet(old, notify)) break
            }
        }

        // 最后恢复至非加载状态
        while (true) {
            val old = state.value
            val current = pageBuffer
            // When no page held notes, `pageBuffer` stays null and a `NotesLoadingState` is
            // published instead.
            val notify = if (current != null) NotesLoadedState(
                pageSize,
                jobRange,
                current.lock.withLock { current.pages.clone() }, current.snapshot(),
                false
            ) else NotesLoadingState(pageSize, jobRange, false)
            if (state.compareAndSet(old, notify)) break
        }
    } catch (e: RemoteException) {
        val message = e.message
        // Only a `DeadObjectException`, or a message containing "unimplemented" in any case, is
        // swallowed; every other remote error is rethrown.
        if ((message == null || !message.contains("unimplemented", ignoreCase = true)) &&
            e !is DeadObjectException
        ) {
            throw e
        }
        // 远端未实现或连接已断开时标记为不可用
        while (true) {
            val old = state.value
            if (state.compareAndSet(old, NotesUnavailableState)) break
        }
    }
}
