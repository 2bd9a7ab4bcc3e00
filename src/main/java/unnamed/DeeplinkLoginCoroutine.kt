/*
 * Runs one of two suspending actions for a MainActivity, chosen by kind: 0 binds a deeplink login
 * with the payload and reports the result to the user, and any other value submits the payload to
 * diagnosticsRepository and returns that call's result.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.R
import kotlinx.coroutines.CoroutineScope

class DeeplinkLoginCoroutine(
    val owner: MainActivity,
    val payload: String,
    val kind: Int
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            0 -> {
                val result = owner.authRepository.bindDeeplinkLogin(payload)
                if (result.isSuccess) {
                    AppLogger.d("Bind deeplink login successful")
                    owner.refreshUserState()
                    owner.noteSyncService.scheduleDirtyNotes()
                    AppToasts.show(owner, owner.getString(R.string.settings_bind_success))
                } else {
                    AppLogger.e("Bind deeplink login failed: ${result.exceptionOrNull()?.message}")
                    // The failure's own message is shown when there is one; the bind-failed string
                    // is used only when the exception or its message is null.
                    val message = result.exceptionOrNull()?.message ?: owner.getString(R.string.settings_bind_failed)
                    AppToasts.showError(owner, message)
                }
                return Unit
            }
            else -> return owner.diagnosticsRepository.submit(payload)
        }
    }
}
