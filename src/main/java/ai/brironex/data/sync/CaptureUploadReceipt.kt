/*
 * Maps an upload receipt to a delivery status for one note, or null when the note or state doesn't
 * match.
 */
package ai.brironex.data.sync

data class CaptureUploadReceipt(
    val uuid: String,
    val status: String,
    val consumed: Boolean,
) {
    fun deliveryStatus(noteId: String): String? {
        if (uuid != noteId) return null
        if (status == "uploaded" && consumed) return "delivered"
        if (status == "failed" && !consumed) return "delivery_failed"
        return null
    }
}
