/*
 * Unbinds the selected account. It prepares an API client on the IO dispatcher and, when options
 * are given, unbinds remotely after checking the signed-in user. It then runs cleanup without
 * cancellation and restarts MainActivity with the outcome. The account must still be selected
 * before and after the suspending preparation. Any failure other than cancellation dismisses the
 * dialog and shows a message chosen by how far the unbind got.
 */
package unnamed

import ai.brironex.MainActivity

import android.content.Intent

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class ArchiveDialogCoroutine(
    private val account: AccountRef,
    private val activity: BaseActivity,
    private val options: UnbindOptions?,
    private val dialog: BusyDialog
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val state = UnbindState()
        try {
            check(account == AppState.accounts().selected())
            val serverId = account.serverId
            // first throws if serverId is set but no server matches, which ends in the catch
            // branch.
            val server = if (serverId != null) AppState.servers().list().first { it.id() == serverId } else null
            val store = SessionStores.open(activity)
            // A tenant client is built only when a server was found; otherwise the global realm is
            // used.
            val tenantId = if (server == null) null else account.tenantId
            val client = if (tenantId == null) ApiClients.create(null, Realm.GLOBAL, AppState.deviceId())
                else ApiClients.create(tenantId, account.realm, AppState.deviceId())
            withContext(Dispatchers.IO, ClientPrepareTask(activity, client, null, 1))
            scope.ensureActive()
            check(account == AppState.accounts().selected())
            if (RuntimeFlags.unbindBlocked.isEnabled()) throw UnbindBlockedException()
            if (options != null) {
                // The signed-in profile must match the server's account before unbinding remotely
                val session = checkNotNull(AuthProviders.active())
                val provider = session.provider
                val profile = provider.loadProfile(null)
                val userId = profile.account.userId
                checkNotNull(server)
                check(userId == server.account.userId && provider.isAuthorized())
                RemoteUnbinder().unbind(profile)
                // unbound records that the remote unbind finished, and later chooses both the
                // message and the intent extra.
                state.unbound = true
            }
            // NonCancellable ensures cleanup still runs if the scope is cancelled after a remote
            // unbind; its result goes out as an extra.
            val cleanupFailed = withContext(NonCancellable, UnbindCleanup(account, server, state, store, options, null, 1))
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
                e is UnbindBlockedException -> 2131755398
                state.unbound -> 2131755759
                options != null -> 2131755765
                else -> 2131755403
            }
            ToastUtils.showToast(activity, null, activity.getString(message))
        }
    }
}
