/*
 * The header's unbind of this phone from the personal account, after its two confirm dialogs.
 * The app service drops the phone (DELETE user/mobile-devices/current, signed with the account's
 * own credentials; a 409 says the phone was no longer linked, which counts as done), then the
 * phone forgets the personal account (SecureStorage.setEnterpriseMode(false): the record goes and
 * observers of the account hear of it). Deleting the phone's notes as well (clearData) is not
 * done here: UnbindCleanup, which does it, waits on the note-clearing bodies; the main screen is
 * told the clean-up failed. It starts again on Settings with the accounts shown. A refused or
 * failed request changes nothing.
 */
package unnamed

import android.content.Intent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

suspend fun RemoteAccess.unbindPersonal(credentials: AccountSession, clearData: Boolean) {
    val confirmed = try {
        val response = ApiClients.getUnbindApi(credentials.scope).api.unbind(AuthRequestContext(credentials))
        response.body()?.close()
        response.errorBody()?.close()
        response.isSuccessful || response.code() == 409
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.w(e, "Unbinding the phone failed")
        false
    }
    if (!confirmed) return
    withContext(Dispatchers.IO) { SecureStorage.setEnterpriseMode(false) }
    app.packageManager.getLaunchIntentForPackage(app.packageName)
        ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        ?.putExtra("show_accounts_after_unbind", true)
        ?.putExtra("unbind_cleanup_failed", clearData)
        ?.let(app::startActivity)
}
