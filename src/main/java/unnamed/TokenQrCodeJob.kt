/*
 * The scanner's job for a scan-code sign-in token: signs in with it and binds the phone to the
 * account. Success ends the scanner with RESULT_OK and extra_login_success; a failure hides the
 * loading bar, shows the reason and resumes scanning (ScanQRCodeActivity.resumeScanning: the next
 * code is handled, and a screen opened with a payload closes).
 */
package unnamed

import ai.brironex.R
import ai.brironex.ui.scan.ScanQRCodeActivity
import android.content.Intent
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class TokenQrCodeJob(
    private val activity: ScanQRCodeActivity,
    private val token: String,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val loginResult = activity.authRepository.loginWithToken(token)
        if (loginResult.isSuccess) {
            AppLog.tree.d("Login successful")
            val resultIntent = Intent()
            resultIntent.putExtra("extra_login_success", true)
            // -1 is Activity.RESULT_OK.
            activity.setResult(-1, resultIntent)
            activity.finish()
        } else {
            AppLog.tree.e("Login failed: ${loginResult.exceptionOrNull()?.message}")
            activity.showLoading(false)
            // When the failure carries no message, the localized unknown-error string is shown.
            val errorMsg = loginResult.exceptionOrNull()?.message ?: activity.getString(R.string.error_unknown)
            ToastUtils.showErrorToast(activity, errorMsg)
            // The handling guard is cleared, as the scanner's other jobs do through resumeScanning.
            activity.resumeScanning()
        }
        return Unit
    }
}
