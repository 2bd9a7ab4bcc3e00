/*
 * The scanner's job for an account sign-in code of another platform (config_url and
 * binding_code): in recover mode it first needs the stored record of the account being recovered,
 * then looks the code's platform up at the platform binding client. Any ordinary failure turns
 * loading off, shows a message and ends the handling.
 */
package unnamed

import ai.brironex.ui.scan.ScanQRCodeActivity
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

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
            // When no check is required, the entry stays null.
            val entry = if (checkRequired) SecureStorage.getLegacyStore().getWorkspaceAccount(account.personalId, account.scope) else null
            // A required but missing entry ends the flow before any network call: loading off,
            // message shown, close action run.
            if (checkRequired && entry == null) {
                setLoading(false)
                ToastUtils.showErrorToast(activity, activity.getString(2131755681))
                onComplete.invoke()
                return Unit
            }
            MobileApiClient().lookup(code.configUrl, code.bindingCode)
            setLoading(false)
            onComplete.invoke()
        } catch (e: Exception) {
            setLoading(false)
            // Loading is already off before cancellation is rethrown.
            if (e is CancellationException) throw e
            ToastUtils.showErrorToast(activity, activity.getString(2131755409))
            onComplete.invoke()
        }
        return Unit
    }
}
