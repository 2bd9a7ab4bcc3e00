/*
 * Describes a capture upload target and tests notes against it.
 */
package ai.brironex.data.sync

import ai.brironex.data.db.entity.NoteEntity

data class CaptureUploadTarget(
    val account: String,
    val desktopId: String?,
    val folderId: String?,
) {
    init {
        require(folderId == null || desktopId != null)
    }

    /**
     * && binds before ||, so a desktop-less target also matches any note lacking a capture
     * account.
     */
    fun matches(note: NoteEntity): Boolean = account == note.captureAccount &&
        desktopId == note.targetDesktopDeviceId &&
        folderId == note.targetFolderId ||
        desktopId == null && note.captureAccount == null
}
