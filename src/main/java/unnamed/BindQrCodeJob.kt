/*
 * The scanner's job for a platform binding code: checks that the account has not changed and
 * that no recording holds the phone, then redeems the code with this phone's device descriptor
 * at the platform binding client, records the bound account's source and asks to switch to it
 * (the confirmation of DesktopFileOpener.bind, whose body this is). A code for another
 * account than the one being recovered, or any failure, shows a message and ends the handling;
 * loading is turned off on every exit.
 */
package unnamed

import ai.brironex.R
import ai.brironex.ui.scan.ScanQRCodeActivity
import android.os.Build
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class BindQrCodeJob(
    @Suppress("UNUSED_PARAMETER") holder: Any?,
    private val setLoading: (Boolean) -> Unit,
    private val context: ScanQRCodeActivity,
    private val onDone: () -> Unit,
    private val session: AccountVault,
    private val request: Account,
    private val code: BindQrPayload,
    private val expectedId: String?,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        try {
            try {
                if (!session.isCurrent(request)) error("Check failed.")
                // A running recording raises its own exception type so the catch below can pick
                // the switch-blocked message instead of the generic one.
                if (RecordingController.isSessionRunning) throw AccountSwitchBlockedException()
                val deviceId = SecureStorage.getOrCreateDeviceId()
                // Manufacturer and model are joined with a space and cut at 128 characters, the OS
                // release at 64, before going into the device descriptor.
                val model = StringUtils.limit(128, Build.MANUFACTURER + " " + Build.MODEL)
                val osVersion = StringUtils.limit(64, Build.VERSION.RELEASE)
                val binding = MobileApiClient().bindDomesticMobile(code, deviceId, model, osVersion)
                AndroidUtils.cancelScopeChildren(scope)
                val expected = expectedId
                // The scanned code belongs to another account than the one being recovered.
                if (expected != null && binding.accountId != expected) {
                    ToastUtils.showErrorToast(context, context.getString(R.string.qr_code_desktop_id_mismatch))
                    onDone.invoke()
                    return Unit
                }
                session.updateSourceIfChanged(request, binding)
                RecoveryDialogs.showRemoveConfirm(context, binding, onDone, request)
            } catch (e: Exception) {
                // Rethrowing cancellation keeps it from showing a failure toast; the outer finally
                // still runs.
                if (e is CancellationException) throw e
                val resId = if (e is AccountSwitchBlockedException) {
                    R.string.qr_code_desktop_switch_blocked
                } else {
                    R.string.scan_failed
                }
                ToastUtils.showErrorToast(context, context.getString(resId))
                onDone.invoke()
            }
        } finally {
            setLoading(false)
        }
        return Unit
    }
}
