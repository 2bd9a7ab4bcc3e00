/*
 * The bridge's downloadDesktopFile work: downloads the remote file named in the page's message
 * into a fresh cache folder, then either presents it or hands it to the PDF preview export; .docx
 * files without a preview id go to the office reader instead. No error escapes except coroutine
 * cancellation.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class DesktopDownloadRoutine(
    private val bridge: NativeBridge,
    private val callbackId: String,
    continuation: Continuation<*>?,
    private val data: JSONObject,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = openRemote(bridge, callbackId, data)

    /**
     * Replies once on callbackId, with either status completed or the gateway's error reply;
     * cancellation propagates without a reply.
     */
    suspend fun openRemote(bridge: NativeBridge, callbackId: String, message: JSONObject) {
        val gateway = bridge.gatewayProvider.invoke() ?: return bridge.callback(callbackId, bridge.failed("Account changed", 401))
        val cacheDir = bridge.activity.cacheDir
        // A random UUID subfolder keeps each download apart, so deleting it later cannot remove
        // another transfer's files.
        val downloadDir = File(cacheDir, "desktop-downloads/" + UUID.randomUUID())
        val workspaceId = SecureStorage.getWorkspaceId()
        var previewId: String? = message.optString("pdf_preview_id")
        // optString gives an empty string for a missing key, so presence is tested separately; an
        // empty but present pdf_preview_id stays non-null and takes the export path.
        if (!message.has("pdf_preview_id")) previewId = null
        val location = LocationParser.parseLocation(message, false)
        try {
            val path = message.getString("path")
            val desktopId = message.getString("desktop_id")
            val boundDesktopId = message.optString("bound_desktop_id", desktopId)
            // The suffix match ignores case, so REPORT.DOCX also skips the download and goes
            // straight to the office reader.
            if (previewId == null && path.endsWith(".docx", true)) {
                bridge.readOfficeOriginal(
                    desktopId, boundDesktopId, null, RemoteSource(desktopId, path), null, location,
                    false
                ) { !bridge.activity.isDestroyedOrFinishing }
                bridge.callback(callbackId, bridge.success(JSONObject().put("status", "completed")))
                return
            }
            // Derive a safe local file name from the remote path
            val normalized = path.replace('\\', '/')
            // Backslashes become slashes first so Windows paths split on the same separator; for
            // example, C:\docs\a.pdf yields a.pdf.
            val baseName = StringUtils.limit(180, StringUtils.substringAfterLast(normalized, '/', normalized))
            val pattern = Pattern.compile("[\\p{Cntrl}]")
            // Control characters become underscores; names left blank, . or .. fall back to
            // app-download so the target cannot point at the folder itself or its parent.
            var fileName: String? = pattern.matcher(baseName).replaceAll("_")
            if (StringUtils.isBlank(fileName) || fileName == "." || fileName == "..") fileName = null
            if (fileName == null) fileName = "app-download"
            val target = File(downloadDir, fileName)
            // The transfer runs on the IO dispatcher, and the account is checked again only if it
            // completes without throwing.
            withContext(Dispatchers.IO) {
                check(downloadDir.mkdirs())
                gateway.downloadRemoteFile(desktopId, path, target)
            }
            gateway.checkAccount()
            if (previewId == null) {
                if (location != null && bridge.activity.isDestroyedOrFinishing) {
                    // Throwing here lets the catch remove the download and reply with an error
                    // when a location was asked for but the page is gone.
                    throw ServiceException("page_closed")
                }
                // Unlike the export branch, this branch leaves downloadDir on disk after
                // presenting the file.
                bridge.presentDownloaded(target, location = location)
                bridge.callback(callbackId, bridge.success(JSONObject().put("status", "completed")))
                return
            }
            val preview = bridge.pdfPreview
            var shareUrl: String? = message.optString("pdf_share_url")
            // An empty pdf_share_url is treated as absent.
            if (shareUrl!!.length <= 0) shareUrl = null
            val page = if (location != null) location.page else null
            preview.exportPdf(workspaceId, target, fileName, previewId, shareUrl, page)
            FileUtils.deleteRecursively(downloadDir)
            bridge.callback(callbackId, bridge.success(JSONObject().put("status", "completed")))
            return
        } catch (e: Exception) {
            // The folder is deleted before the cancellation check, so cancelled downloads are
            // removed too.
            FileUtils.deleteRecursively(downloadDir)
            if (e is CancellationException) throw e
            bridge.callback(callbackId, gateway.errorReply(e, null))
        }
    }
}
