/*
 * The scanner's job for an account sign-in code of another platform (config_url and
 * binding_code): in recover mode it first needs the stored mobile account being recovered,
 * then looks the code's platform up at the platform binding client and asks to save it (its Save
 * is ConfirmAddCallback, the sign-in). Any ordinary failure turns loading off, shows a message and
 * ends the handling.
 */
package unnamed

import ai.brironex.ui.scan.ScanQRCodeActivity
import ai.brironex.R
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthQrCodeJob(
    private val checkRequired: Boolean,
    private val setLoading: (Boolean) -> Unit,
    private val activity: ScanQRCodeActivity,
    private val onComplete: () -> Unit,
    @Suppress("UNUSED_PARAMETER") holder: Any?,
    private val code: AuthQrPayload,
    private val account: Account,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        try {
            // When no check is required, the entry stays null; else it is the stored mobile account
            // whose key is the account's (the one being recovered).
            val entry = if (checkRequired) SecureStorage.getLegacyStore().getAccounts().firstOrNull { it.id == account.activeAccountId } else null
            // A required but missing entry ends the flow before any network call: loading off,
            // message shown, close action run.
            if (checkRequired && entry == null) {
                setLoading(false)
                ToastUtils.showErrorToast(activity, activity.getString(R.string.scan_bind_failed))
                onComplete.invoke()
                return Unit
            }
            val apiClient = MobileApiClient()
            val config = withContext(Dispatchers.IO) { apiClient.lookup(code.configUrl, code.bindingCode) }
            setLoading(false)
            // The confirmation (showConfirmation in QrScanCoroutine) names the platform and its host.
            RecoveryDialogs.showHostConfirm(activity, config.deploymentId, config.configUrl,
                ConfirmAddCallback(setLoading, activity, config, code, account, apiClient, entry, onComplete), onComplete, R.string.host_confirm_message)
        } catch (e: Exception) {
            setLoading(false)
            // Loading is already off before cancellation is rethrown.
            if (e is CancellationException) throw e
            ToastUtils.showErrorToast(activity, activity.getString(R.string.scan_failed))
            onComplete.invoke()
        }
        return Unit
    }
}
