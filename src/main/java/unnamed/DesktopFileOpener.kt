/*
 * Handles two desktop flows, and neither lets an error escape except coroutine cancellation.
 * bind() checks the account and the recording lock, builds a device descriptor and binds it
 * through the API client, then either rejects a desktop that does not match or updates the account
 * and shows a confirmation. openRemote() downloads a remote file named in a JSON message into a
 * fresh cache folder, then either presents it or hands it to the PDF preview export. It sends
 * .docx files that have no preview id to the office reader instead.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import ai.brironex.ui.scan.ScanQRCodeActivity
import android.os.Build
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class DesktopFileOpener(
    private val expectedId: String?,
    private val scope: CoroutineScope,
    private val session: AccountManager,
    private val request: Account,
    private val connector: MobileApiClient,
    private val params: ConnectionSettings,
    private val listener: BindingCodeInput,
    private val payload: DoneCallback,
    private val extra: ReceiverDispatcher,
    private val context: ScanQRCodeActivity
) {
    /**
     * Every exit runs extra.invoke(false) in the finally block, including the mismatch return and
     * rethrown cancellation; the mismatch and error paths also call payload first.
     */
    suspend fun bind() {
        try {
            try {
                if (!session.isCurrent(request)) error("Check failed.")
                // A busy recording lock raises its own exception type so the catch below can pick
                // the switch-blocked message instead of the generic backup one.
                if (RecordingController.DEFAULT_SLEEP_LOCK.isActive()) throw AccountSwitchBlockedException()
                val deviceId = SecureStorage.getOrCreateDeviceId()
                // Manufacturer and model are joined with a space and passed through
                // StringUtils.limit with 128, and the OS release with 64, before going into the
                // device descriptor.
                val model = StringUtils.limit(128, Build.MANUFACTURER + " " + Build.MODEL)
                val release = Build.VERSION.RELEASE
                val osVersion = StringUtils.limit(64, release)
                val info = TaggedHelper(deviceId, model, osVersion)
                val binding = connector.bindDomesticMobile(params, listener, info)
                // Scope children are cancelled only after the bind call returns, so a bind that
                // throws leaves them running.
                AndroidUtils.cancelScopeChildren(scope)
                val expected = expectedId
                // The scanned code belongs to another desktop than the one requested
                if (expected != null && binding.desktopId != expected) {
                    ToastUtils.showErrorToast(context, context.getString(R.string.qr_code_desktop_id_mismatch))
                    payload.invoke()
                    return
                }
                session.updateSourceIfChanged(request, binding)
                RecoveryDialogs.showRemoveConfirm(context, binding, payload, request)
            } catch (e: Exception) {
                // Rethrowing cancellation keeps it from showing a failure toast; the outer finally
                // still runs.
                if (e is CancellationException) throw e
                val resId = if (e is AccountSwitchBlockedException) {
                    R.string.qr_code_desktop_switch_blocked
                } else {
                    R.string.qr_code_desktop_backup_failed
                }
                ToastUtils.showErrorToast(context, context.getString(resId))
                payload.invoke()
            }
        } finally {
            extra.invoke(false)
        }
    }

    /**
     * Replies once on callbackId, with either status completed or the gateway's error reply;
     * cancellation propagates without a reply.
     */
    suspend fun openRemote(bridge: NativeBridge, callbackId: String, message: JSONObject) {
        val gateway = bridge.gatewayProvider.invoke()
        val cacheDir = bridge.activity.cacheDir
        // A random UUID subfolder keeps each download apart, so deleting it later cannot remove
        // another transfer's files.
        val downloadDir = File(cacheDir, "desktop-downloads/" + UUID.randomUUID())
        val workspaceId = SecureStorage.getWorkspaceId()
        var previewId: String? = message.optString("pdf_preview_id")
        // optString gives an empty string for a missing key, so presence is tested separately; an
        // empty but present pdf_preview_id stays non-null and takes the export path.
        if (!message.has("pdf_preview_id")) previewId = null
        val location = MaterialLocation.parseLocation(message, false)
        try {
            val path = message.getString("path")
            val desktopId = message.getString("desktop_id")
            val boundDesktopId = message.optString("bound_desktop_id", desktopId)
            // The suffix match ignores case, so REPORT.DOCX also skips the download and goes
            // straight to the office reader.
            if (previewId == null && path.endsWith(".docx", true)) {
                bridge.readOfficeOriginal(
                    desktopId, boundDesktopId, null, RemoteSource(desktopId, path), null, location,
                    onReady = OfficeReadCallback(bridge, null, 0)
                )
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
            // The transfer runs on the IO dispatcher with the extra context element, and
            // finishTransfer is reached only if it completes without throwing.
            withContext(Dispatchers.IO, BridgeActionCoroutine(downloadDir, gateway, desktopId, path, target, message, null, 2))
            gateway.finishTransfer()
            if (previewId == null) {
                if (location != null && !bridge.activity.isPageOpen()) {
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
