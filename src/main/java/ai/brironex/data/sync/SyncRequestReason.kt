package ai.brironex.data.sync

/** Why a note was scheduled for sync ("observe", "edit", ...); it is logged with the schedule. */
typealias SyncRequestReason = String
