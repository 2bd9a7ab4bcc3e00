/*
 * Groups three suspend helpers: one turns a picked file into a note, one finishes device
 * registration and may offer a sign-up dialog, and one reads a recording's summary. The file
 * helper picks a media note or a document note by extension, and any exception makes it return
 * null. The registration helper calls complete itself on failure or when sign-up is not needed,
 * and otherwise hands complete to the dialog. The summary reader holds the store's mutex for the
 * whole read, including the fallback to the snapshot.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.ui.main.MainViewModel
import ai.brironex.ui.scan.ScanQRCodeActivity
import android.net.Uri
import android.util.AtomicFile
import java.io.File
import java.util.Objects
import java.util.concurrent.CancellationException
import org.json.JSONObject

class CaptureFileNoteTask {
    suspend fun deviceRecheck(
        deviceClient: MobileApiClient, onLoadingChanged: (Boolean) -> Unit, activity: ScanQRCodeActivity, complete: () -> Unit,
        mobileApiService: AccountVault, chatAccount: Account, logger: ConfigStore, invitationCode: String?
    ) {
        val tokenData = try {
            deviceClient.fetchTokenData()
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops. Any other failure clears
            // loading, shows the register-failed toast and finishes.
            if (e is CancellationException) {
                throw e
            }
            onLoadingChanged(false)
            ToastUtils.showToast(activity, null, activity.getString(R.string.register_failed))
            complete()
            return
        }
        onLoadingChanged(false)
        // Sign-up is offered only when the vault asks for it for this account; otherwise the flow
        // ends here with loading already cleared.
        if (!mobileApiService.shouldShowSignUp(chatAccount)) {
            complete()
            return
        }
        // Both dialog outcomes end in complete: cancel calls it directly, and agree passes it to
        // signUp along with the token data and invitation code.
        RecoveryDialogs.showSignUp(
            activity = activity,
            message = tokenData.message,
            privacyUrl = "https://api.platform.example/mobile/platform-config",
            onAgree = {
                mobileApiService.signUp(activity, chatAccount, deviceClient, tokenData, logger, invitationCode, onLoadingChanged, complete)
            },
            onCancel = complete,
            dialogMessageResId = R.string.dialog_personal_sign_up_message
        )
    }

    suspend fun readSummary(store: RecordingSnapshotStore, folderId: String, name: String): RequestResult? {
        val lockLogger = store.mutex
        lockLogger.lock() // Acquire the lock


        try {
            // Read summary from local summary.json
            val noteDir = store.noteDirectory(folderId, name)
            val summaryFile = File(noteDir, "summary.json")
            // A missing summary.json, bad JSON, or a missing "title" or "ready" key throws, and
            // the catch block then uses the stored snapshot.
            val summaryBytes = AtomicFile(summaryFile).readFully()
            val summaryOption = String(summaryBytes, Charsets.UTF_8)
            val summaryJson = JSONObject(summaryOption)


            return RequestResult(
                summaryJson.getString("title"),
                summaryJson.getBoolean("ready")
            )
        } catch (e: Throwable) {
            // Fall back to the stored snapshot
            val snapshotJson = RecordingSnapshotStore.readSnapshot(store, folderId, name)
            val snapshotObj = snapshotJson?.optJSONObject("snapshot")?.optJSONObject("main")

            // In the fallback, ready is always true and the title comes from snapshot.main. If the
            // snapshot or either nested object is absent, the result is null.
            return if (snapshotObj != null) {
                RequestResult(
                    Objects.requireNonNull(snapshotObj.optString("title")),
                    true
                )
            } else {
                null
            }
        } finally {
            // Unlocking in finally releases the mutex on both return paths and on any exception.
            lockLogger.unlock() // Release the lock
        }
    }
}
