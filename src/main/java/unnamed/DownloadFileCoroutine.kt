/*
 * Downloads one file from the bound desktop into a fresh cache folder and presents it through the
 * bridge, deleting the folder whenever the file is not presented or any step throws. The steps run
 * in order: an optional openLocalFile announcement, then fileArrived on the IO dispatcher, then
 * gatewayConnect.
 */
package unnamed

import ai.brironex.R
import ai.brironex.ui.editor.NativeBridge
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadFileCoroutine(
    private val bridge: NativeBridge,
    private val path: String,
    private val announcePath: Boolean,
    private val requestId: String,
    private val isActive: () -> Boolean,
    private val onProgress: OfficeProgressCallback?,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = run()

    suspend fun run() {
        // A random UUID subfolder keeps concurrent downloads of same-named files apart.
        val tempDir = File(bridge.activity.cacheDir, "desktop-downloads/" + UUID.randomUUID())
        try {
            // Backslashes become slashes so Windows-style paths also yield their last segment,
            // e.g. C:\docs\a.txt gives a.txt.
            val filename = sanitizeFileName(path.replace('\\', '/').substringAfterLast('/'), null) { "file" }
            val copiedFile = File(tempDir, filename)
            val service = bridge.gatewayProvider() ?: throw ServiceException("desktop_unbound")
            val deviceId = bridge.boundDesktop()
            if (announcePath) {
                service.openLocalFile(RemoteSource(requestId, path), deviceId)
            }
            withContext(Dispatchers.IO) {
                check(tempDir.mkdirs())
                service.downloadRemoteFile(deviceId, path, copiedFile, requestId)
            }
            service.checkAccount()
            // Only present the file if still wanted and the bound desktop did not change meanwhile.
            if (isActive() && deviceId == bridge.boundDesktop()) {
                bridge.presentDownloaded(copiedFile, location = onProgress)
            } else {
                FileUtils.deleteTempDir(tempDir)
            }
        } catch (e: Exception) {
            FileUtils.deleteTempDir(tempDir)
            // Cancellation and abandoned requests fail silently; only a still-active request shows
            // an error toast.
            if (e !is CancellationException && isActive()) {
                ToastUtils.showErrorToast(
                    bridge.activity.hostActivity,
                    bridge.activity.getString(R.string.desktop_gateway_file_failed),
                )
            }
        }
    }
}
