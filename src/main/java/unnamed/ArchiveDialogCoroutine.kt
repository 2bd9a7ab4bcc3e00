/*
 * Unbinds the selected account (RecoveryDialogs.applyResolution). It opens the session of the
 * account that follows on the IO dispatcher and, when options are given, unbinds remotely after
 * checking the signed-in user (the enterprise sign-in, a stand-in that never has a session). It
 * then runs cleanup without cancellation and restarts MainActivity with the outcome. The account must still be selected
 * before and after the suspending preparation. Any failure other than cancellation dismisses the
 * dialog and shows a message chosen by how far the unbind got.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.R

import android.content.Intent

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class ArchiveDialogCoroutine(
    private val account: Account,
    private val activity: HostActivity,
    private val options: ClearPolicy?,
    private val dialog: MessageDialog
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val state = UnbindState()
        try {
            check(account == SecureStorage.getConfig().getCurrentAccount())
            val serverId = account.activeAccountId
            // first throws if serverId is set but no server matches, which ends in the catch
            // branch.
            val server = if (serverId != null) SecureStorage.getLegacyStore().getAccounts().first { it.id == serverId } else null
            val store = InstanceCache.get(activity)
            // The personal account's session follows a server's account; without a server the
            // global one with no account is used.
            val tenantId = if (server == null) null else account.personalId
            val client = if (tenantId == null) ActiveChecks.settingsFor(null, AccountScope.GLOBAL, SecureStorage.getLegacyWorkspaceOwner())
                else ActiveChecks.settingsFor(tenantId, account.scope, SecureStorage.getLegacyWorkspaceOwner())
            withContext(Dispatchers.IO) { InstanceCache.getOrCreate(activity, client) }
            scope.ensureActive()
            check(account == SecureStorage.getConfig().getCurrentAccount())
            if (RecordingController.isSessionRunning) throw AccountSwitchBlockedException()
            if (options != null) {
                // The signed-in profile must match the server's account before unbinding remotely
                val session = checkNotNull(EnterpriseAuth.instance.currentSession())
                val userId = session.auid
                checkNotNull(server)
                check(userId == server.subjectId && session.accessToken.isNotBlank())
                val unbindApi = ApiClients.getUnbindApi(session.scope)
                check(UnbindApiWrapper(unbindApi.api, unbindApi.global).unbindDevice(session) { account == SecureStorage.getConfig().getCurrentAccount() })
                // unbound records that the remote unbind finished, and later chooses both the
                // message and the intent extra.
                state.unbound = true
            }
            // NonCancellable ensures cleanup still runs if the scope is cancelled after a remote
            // unbind; its result goes out as an extra.
            val cleanupFailed = withContext(NonCancellable) { cleanUp(server, store) }
            dialog.dismiss()
            activity.startActivity(
                Intent(activity, MainActivity::class.java)
                    .addFlags(268468224)
                    .putExtra("show_accounts_after_unbind", state.unbound)
                    .putExtra("unbind_cleanup_failed", cleanupFailed)
            )
            activity.finish()
        } catch (e: Exception) {
            dialog.dismiss()
            // Cancellation is rethrown after dismissing, so no toast is shown.
            if (e is CancellationException) throw e
            // Order matters: a blocked unbind wins, then a completed remote unbind, then a
            // requested remote one, else the fallback.
            val message = when {
                e is AccountSwitchBlockedException -> R.string.account_switch_blocked
                state.unbound -> R.string.unbound_cleanup_failed
                options != null -> R.string.unbind_failed
                else -> R.string.account_change_failed
            }
            ToastUtils.showToast(activity, null, activity.getString(message))
        }
    }

    /**
     * The phone leaves the account (a server's account is removed, a personal one signed out with
     * its record kept for a rebind), then CLEAR empties the account's workspace on the phone; KEEP
     * and null keep its notes. Returns true only if emptying the workspace threw.
     */
    private suspend fun cleanUp(server: ProfileEntry?, store: ImportSession): Boolean {
        synchronized(SecureStorage.lock) {
            if (server != null) SecureStorage.getConfig().updateCredentials(server.id, server.tokens.sessionId)
            else SecureStorage.getConfig().setAutoSync(true)
            SecureStorage.bumpVersion()
        }
        if (options != ClearPolicy.CLEAR) return false
        return runCatching { withContext(Dispatchers.IO) { store.noteRepository().clearAllData() } }.isFailure
    }
}

/** Whether the remote unbind finished; it chooses the message and the restart's extra. */
class UnbindState {
    @JvmField var unbound = false
}
