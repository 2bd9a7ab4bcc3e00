/*
 * Polls the pending account's note receipts, asks the sync API for each note's delivery status and
 * writes the status back through noteDao. A status is stored only while the current credentials
 * still match the account. A "delivered" status with a target folder also emits
 * CaptureUploadSaved. Failures other than cancellation are logged for that note, and the loop
 * moves on.
 */
package ai.brironex.data.sync

import ai.brironex.data.remote.api.SyncApi
import kotlinx.coroutines.CancellationException
import unnamed.Logger2
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import unnamed.RefreshCredentials as Account
import unnamed.ApiClients
import unnamed.AuthRequestContext

internal suspend fun NoteSyncService.deliverCaptureReceipts(pendingAccount: Account?) {
    // With no pending account there is nothing to poll, so the function returns at once.
    val accountId = pendingAccount?.auid ?: return
    val receiptsFlow = noteDao.observePendingCaptureReceipts(accountId)
    var delay = dependencies.retryDelayMillis
    // Polls delivery receipts, doubling the wait after each round up to five minutes.
    while (currentCoroutineContext().isActive) {
        // An empty snapshot resets the backoff and suspends until receipts appear, so a later
        // burst of receipts is polled at the base delay again.
        val receipts = receiptsFlow.first().ifEmpty {
            delay = dependencies.retryDelayMillis
            receiptsFlow.first { it.isNotEmpty() }
        }
        // Credentials are read again each round; if they now belong to another account id, this
        // round's receipts are skipped but the delay still grows.
        val account = dependencies.credentials?.invoke()
            ?.takeIf { it.auid == accountId }
        if (account != null) {
            receipts.forEach { receipt ->
                val origin = receipt.captureUploadOrigin
                // The API is looked up by the origin the note was uploaded to.
                val api: SyncApi? = ApiClients.lazyDependency5[origin]
                if (api == null) return@forEach
                try {
                    api.uploadStatus(receipt.noteId, AuthRequestContext(account))
                        .deliveryStatus(receipt.noteId)?.let { status ->
                            dependencies.credentials?.invoke()
                                ?.takeIf { it.isSameSession(account) }
                                ?.let {
                                    val updated = noteDao.upsertNote(
                                        id = receipt.noteId,
                                        authId = accountId,
                                        status = status,
                                        lastReceiptSyncDate = receipt.syncDate,
                                        captureUploadOrigin = receipt.captureUploadOrigin,
                                    )
                                    // A row count other than one skips the log line and the saved
                                    // event for this receipt.
                                    if (updated != 1) return@forEach
                                    Logger2.i("NoteSync desktop receipt noteId=${receipt.noteId} status=$status")
                                    if (status == "delivered") {
                                        receipt.targetFolderId?.let { folderId ->
                                            _captureUploadSaved.emit(
                                                CaptureUploadSaved(
                                                    account = accountId,
                                                    desktopId = receipt.targetDesktopDeviceId,
                                                    folderId = folderId,
                                                ),
                                            )
                                        }
                                    }
                                }
                        }
                } catch (error: CancellationException) {
                    // Cancellation is rethrown so the loop stops, instead of being logged by the
                    // general handler below.
                    throw error
                } catch (error: Exception) {
                    Logger2.d(error, "NoteSync desktop receipt unavailable noteId=${receipt.noteId}")
                }
            }
        }
        delay(delay)
        // If the retry delay is 5000 ms, the waits run 5000, 10000, 20000 and so on, until they
        // stay at 300000 ms.
        delay = (delay * 2).coerceAtMost(300_000L)
    }
}
