package ai.brironex.data.sync

import ai.brironex.data.db.entity.NoteEntity
import kotlinx.coroutines.flow.distinctUntilChanged
import unnamed.AppLogger

internal suspend fun NoteSyncService.observeDirtyNotes() {
    noteDao.observeNoteSummaries().distinctUntilChanged { old, new -> sameNoteSnapshots(old, new) }.collect { notes: List<NoteEntity> ->
        if (!isBound()) {
            // Notes emitted while unbound are dropped. They return only when a later emission
            // differs.
            return@collect
        }
        AppLogger.info("NoteSync observed dirty note count=${notes.size}")
        // Every note in the emission is scheduled again, not only the ones that changed.
        notes.forEach { it -> scheduleDirtyNote(it, "observe") }
    }
}

// Two emissions are treated as equal when they hold the same notes with the same modification dates, in order.
private fun sameNoteSnapshots(old: List<NoteEntity>, new: List<NoteEntity>): Boolean {
    return old.map { Pair(it.noteId, it.modifiedDate) } == new.map { Pair(it.noteId, it.modifiedDate) }
}
