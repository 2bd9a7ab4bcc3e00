/*
 * The Save of the scanner's confirmation for an account sign-in code (QrScanCoroutine variant 0
 * hands it to the confirmation): signs this phone in to the looked-up platform with the code, the
 * first commit's BindingCoroutine kind 2 (its captures are these), moved here. The sign-in is kept
 * under "pending" before the call, so an interrupted one resumes on a rescan of the same code. A
 * new account is stored and the user asked to switch to it (AppAction kind 8: the switch that the
 * account list makes to a mobile account); the account being recovered signs in again once
 * confirmed (ReplaceAccountAction: AccountVault.verifyAccount, the re-sign-in of the active account);
 * a code of another account shows a message. Loading is on while it runs.
 */
package unnamed

import ai.brironex.ui.scan.ScanQRCodeActivity
import ai.brironex.R
import android.os.Build
import androidx.lifecycle.lifecycleScope
import java.net.URI
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ConfirmAddCallback(
    private val setLoading: (Boolean) -> Unit,
    private val scanActivity: ScanQRCodeActivity,
    private val server: PlatformConfig,
    private val qrPayload: AuthQrPayload,
    private val account: Account,
    private val serverClient: MobileApiClient,
    private val existingAccount: ProfileEntry?,
    private val onDone: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        setLoading(true)
        scanActivity.lifecycleScope.launch { resumeBinding(this) }
    }

    private suspend fun resumeBinding(scope: CoroutineScope) {
        try {
            val secureStorage = SecureStorage.getLegacyStore()
            // Reads the pending entry under the store's monitor; an empty or absent "pending"
            // string counts as no entry.
            val savedAccountEntry: PendingSignIn? = synchronized(secureStorage) {
                val optString = secureStorage.loadState().optString("pending", "")
                if (optString.isNotEmpty()) {
                    PendingSignIn.parsePending(optString)
                } else {
                    null
                }
            }
            var updatedEntry: PendingSignIn? = savedAccountEntry
            // A saved entry for another server or another binding code is dropped, so only a
            // rescan of the same code resumes the earlier attempt.
            if (savedAccountEntry != null && (savedAccountEntry.platform != server
                        || JSONObject(savedAccountEntry.payload).optString("binding_code") != qrPayload.bindingCode)
            ) {
                updatedEntry = null
            }
            // Device strings are capped at 128 characters, so manufacturer plus a space plus model
            // is cut at 128 even if longer.
            val entry = updatedEntry ?: PendingSignIn.createPending(
                server,
                qrPayload,
                SecureStorage.getOrCreateDeviceId(),
                (Build.MANUFACTURER + " " + Build.MODEL).take(128),
                Build.VERSION.RELEASE.take(128)
            )
            // check throws IllegalStateException when the account is no longer active; the catch
            // turns that into the error toast.
            check(SecureStorage.getConfig().isCurrent(account))
            synchronized(secureStorage) {
                // The entry is persisted before the network call, so an interrupted binding leaves
                // it under "pending" for the next attempt.
                val json: JSONObject = secureStorage.loadState().put("pending", entry.toJson())
                secureStorage.writeState(json)
            }
            val boundAccount = withContext(Dispatchers.IO) { serverClient.completeBinding(entry) }
            // Throws CancellationException if the scope was cancelled during the call; the catch
            // clears loading and rethrows it.
            scope.ensureActive()
            check(SecureStorage.getConfig().isCurrent(account))
            setLoading(false)
            val existing = existingAccount
            if (existing == null) {
                // Committing must succeed, or check throws and the generic error path runs.
                check(secureStorage.completePendingAccount(entry, boundAccount, null))
                // host is null when the server URL has no host part.
                val host: String? = URI(boundAccount.config.configUrl).host
                val message = scanActivity.getString(
                    R.string.mobile_account_switch,
                    boundAccount.displayName,
                    boundAccount.config.deploymentId,
                    host
                )
                RecoveryDialogs.showConfirmDialog(scanActivity, message, onDone, R.string.continue_label) {
                    RecoveryDialogs.showBusyAndRunDefaults(scanActivity, boundAccount.id, null, null, onDone, 12)
                }
                return
            }
            // A different account id means the code bound an account other than the one being
            // replaced.
            if (boundAccount.id != existing.id) {
                synchronized(secureStorage) {
                    val json: JSONObject = secureStorage.loadState()
                    // The pending entry is removed only if it still equals the JSON written by
                    // this run, so a newer pending entry is left alone.
                    if (json.optString("pending") == entry.toJson()) {
                        json.remove("pending")
                        secureStorage.writeState(json)
                    }
                }
                ToastUtils.showErrorToast(scanActivity, scanActivity.getString(R.string.scan_bind_failed))
                onDone.invoke()
                return
            }
            RecoveryDialogs.showConfirmDialog(scanActivity, boundAccount.displayName.orEmpty(), onDone, R.string.bind_again) {
                try {
                    SecureStorage.getConfig().verifyAccount(account, existing.tokens.sessionId, entry, boundAccount)
                    scanActivity.finish()
                } catch (exception: Exception) {
                    ToastUtils.showErrorToast(scanActivity, scanActivity.getString(R.string.scan_failed))
                    onDone.invoke()
                }
            }
        } catch (exception: Exception) {
            // Loading is cleared before the rethrow, so the indicator also stops on cancellation.
            setLoading(false)
            if (exception is CancellationException) throw exception
            ToastUtils.showErrorToast(scanActivity, scanActivity.getString(R.string.scan_failed))
            onDone.invoke()
        }
    }
}
