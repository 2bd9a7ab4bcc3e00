/*
 * Two suspend extensions forward uploads: one awaits a client from the bridge's remoteAccess and
 * uploads a temp file, the other delegates to DesktopUploader.sendFile.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

suspend fun NativeBridge.openOfficeOriginal(fileName: String, mimeType: String, temp: File, onProgress: (Long, Long) -> Unit) {
    val client = remoteAccess.awaitRequest(this)
    try {
        withContext(Dispatchers.IO) {
            // The upload runs on the IO dispatcher, and session cleanup follows once it ends.
            client.uploadRemoteFile(fileName, mimeType, temp, onProgress)
        }
    } finally {
        withContext(NonCancellable) {
            client.cleanupRemoteSession()
        }
    }
}

suspend fun DesktopUploader.sendBridgeUpload(file: File, fileName: String, mimeType: String, deviceId: String, onProgress: (Long) -> Unit) =
    sendFile(file, fileName, mimeType, deviceId, deviceId, onProgress)
