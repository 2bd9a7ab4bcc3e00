/*
 * Records a note's sync date, upload origin, and target desktop device and folder.
 */
package ai.brironex.data.sync

data class PendingCaptureReceipt(
    val noteId: String,
    val syncDate: Long,
    val captureUploadOrigin: String,
    val targetDesktopDeviceId: String,
    val targetFolderId: String?,
)
