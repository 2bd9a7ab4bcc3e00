/*
 * Hands files to a desktop from a copy staged in the app's cache folder, so the file that goes is
 * the one checked, while the desktop that takes it is still the current one (isCurrent); deliver
 * sends the copy and answers the path the desktop keeps it under. The copy goes afterwards.
 */
package unnamed

import ai.brironex.data.sync.FileTimes
import java.io.File
import java.util.UUID

class CacheFileTransfer(
    private val cacheDir: File,
    private val isCurrent: () -> Boolean,
    private val deliver: suspend (String, File, String, String, FileTimes?) -> String,
) {
    suspend fun upload(desktopId: String, file: File, name: String, mimeType: String, times: FileTimes?): String {
        val staged = File(cacheDir, "desktop-transfer-" + UUID.randomUUID())
        try {
            file.copyTo(staged)
            check(isCurrent()) { "Meeting highlights desktop changed" }
            return deliver(desktopId, staged, name, mimeType, times)
        } finally {
            staged.delete()
        }
    }
}
