package ai.brironex.data.sync

import ai.brironex.data.db.entity.NoteEntity
import kotlinx.coroutines.delay

// The schedule is read after the delay, since it may not be assigned yet when the job is created.
internal suspend fun NoteSyncService.runDirtyNoteJob(
    decision: DirtySyncPolicy.Decision,
    note: NoteEntity,
    expectedSchedule: () -> NoteSyncService.DirtySchedule
) {
    // Cancelling the job during this delay means nothing is enqueued.
    delay(decision.delayMs)
    enqueueScheduledDirtyNote(note.noteId, expectedSchedule())
}
