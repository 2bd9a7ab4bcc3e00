/*
 * Restores the phone's notes from before accounts into a chosen account's workspace, with a toast
 * (RecoveryDialogs.recoverWithSelection; moved here from NoteBridgeRoutine.kt).
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.db.entity.LegacyImportReceipt
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stellt Legacy-Notizen im IO-Dispatcher wieder her und zeigt das Ergebnis als Hinweis an.
 */
suspend fun restoreLegacyNotes(
    activity: MainActivity,
    accountInfo: AccountItem,
    target: Account,
    flag: Boolean,
    listener: LegacyImport?
) {
    try {
        val application = activity.application
        val account = accountInfo.settings
        val result = withContext(Dispatchers.IO) {
            // The phone's notes from before accounts (the personal space) go into the chosen
            // account's workspace once, while the account that offered the choice is still
            // current: the legacy import is claimed for that workspace (a stored claim, listener,
            // must name it), the notes are copied with a receipt, and the claim is completed. A
            // refused claim gives false.
            check(SecureStorage.getConfig().isCurrent(target))
            val store = SecureStorage.getLegacyStore()
            if (!store.claimLegacyImport(account.workspaceKey)) return@withContext false
            val legacy = WorkspaceContainer(application, WorkspaceGraph.PERSONAL_WORKSPACE).database()
            val workspace = InstanceCache.getOrCreate(application, account).database()
            val receipts = workspace.legacyImportReceiptDao()
            if (receipts.getLegacyImportReceipt() == null) {
                workspace.noteDao().insertNotes(legacy.noteDao().getAllNotes())
                receipts.insertLegacyImportReceipt(LegacyImportReceipt(account.workspaceKey))
            }
            store.markLegacyImportCompleted(account.workspaceKey)
            true
        }
        // A false result shows nothing; only an exception produces the error toast.
        if (result) {
            val message = activity.getString(R.string.settings_notes_recovered, accountInfo.title)
            ToastUtils.showSuccessToast(activity, message)
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the coroutine is not shown to the user as a failed restore.
        throw e
    } catch (e: Exception) {
        AppLog.logger.w(e, "Legacy notes could not be restored")
        val message = activity.getString(R.string.settings_notes_recovery_failed)
        ToastUtils.showErrorToast(activity, message)
    }
}
