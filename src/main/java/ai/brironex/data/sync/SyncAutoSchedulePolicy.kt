package ai.brironex.data.sync

import ai.brironex.data.db.entity.NoteEntity

/**
 * 决定一条本地记录是否应被自动同步流程继续排队。
 *
 * 该文件只判断本地记录层面的最小条件。
 */
internal object SyncAutoSchedulePolicy {
    fun shouldSync(note: NoteEntity): Boolean {
        if ("sync" in (note.restrictions ?: emptyList())) {
            return false
        }

        // A syncDate of zero means never synced, and a positive syncFailedCoreVersion keeps even
        // an up-to-date note eligible.
        val syncedUpToCurrentVersion = note.syncDate != 0L &&
            note.syncFailedCoreVersion <= 0L &&
            note.modifiedDate <= note.syncDate
        // For example, if blocked at 100, modifiedDate 100 is skipped and 101 syncs again.
        val versionBlocked = note.syncBlockedModifiedDate > 0L &&
            note.modifiedDate <= note.syncBlockedModifiedDate
        return !syncedUpToCurrentVersion && !versionBlocked
    }
}
