package ai.brironex.data.sync

import kotlinx.coroutines.delay

// The schedule is read on each use, since it may not be assigned yet when the job is created.
internal suspend fun NoteSyncService.runAutoRetry(
    delayMs: Long,
    noteId: String,
    expectedSchedule: () -> NoteSyncService.RetrySchedule,
    scheduledModifiedDate: Long?
) {
    delay(delayMs)
    if (!ownsRetrySchedule(noteId, expectedSchedule())) {
        return
    }
    val currentNote = noteDao.getNoteById(noteId)
    // Ownership is checked again because the schedule may be replaced while the read suspends.
    if (!ownsRetrySchedule(noteId, expectedSchedule())) {
        return
    }
    if (currentNote == null || !shouldSync(currentNote)) {
        // Cleanup runs only if this job still owns the schedule, so a newer retry's state stays
        // intact.
        if (removeRetrySchedule(noteId, expectedSchedule())) {
            attemptCoordinator.reset(noteId)
            removeFromPendingSet(noteId)
            removeProgress(noteId)
        }
        return
    }
    // True when the note's modification date differs from the one recorded with the retry.
    enqueueSync(
        noteId,
        scheduledModifiedDate?.let { currentNote.modifiedDate != it } == true
    )
}
