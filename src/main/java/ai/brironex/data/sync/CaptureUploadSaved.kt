/*
 * Records the account, desktop and folder of a saved capture upload.
 */
package ai.brironex.data.sync

data class CaptureUploadSaved(
    val account: String,
    val desktopId: String,
    val folderId: String,
)
