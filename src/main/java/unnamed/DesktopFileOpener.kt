/*
 * Handles two desktop flows, and neither lets an error escape except coroutine cancellation.
 * bind() checks the account and the recording lock, builds a device descriptor and binds it
 * through the API client, then either rejects a desktop that does not match or updates the account
 * and shows a confirmation. openRemote() downloads a remote file named in a JSON message into a
 * fresh cache folder, then either presents it or hands it to the PDF preview export. It sends
 * .docx files that have no preview id to the office reader instead.
 */
package unnamed

import ai.brironex.R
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
    // openRemote (the page's downloadDesktopFile) is DesktopDownloadRoutine's.
}
