/*
 * Stages a sync progress report can name, in declaration order.
 */
package ai.brironex.data.sync

enum class SyncProgressStage {
    QUEUED,
    UPLOADING,
    AWAITING_RESPONSE,
}
