/*
 * Checks whether a pending desktop request still applies, and throws a DesktopException naming the
 * first difference it finds. The checks run in a fixed order: account, then sent time and session
 * identity, then the pending request, then the client id fetched from the session.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

// Fails when the account, the desktop session or the pending request changed since the request was sent.
@Suppress("UNCHECKED_CAST")
fun DesktopConnectionCheck(
    sentAtSnapshot: Long,
    contentString: DesktopSession?,
    currentAccountId: AccountSnapshot?,
    manager: DesktopSessionManager,
    clientIdSnapshot: Long?,
    requestId: Any?,
): suspend CoroutineScope.() -> Unit = {
    val account = currentAccountId
    if (account == null || !manager.isCurrentDevice(account)) {
        throw DesktopException("account_changed")
    } else if (sentAtSnapshot != manager.sentAt || contentString !== manager.session) {
        throw DesktopException("desktop_changed")
    } else if (!manager.pendingRequests.containsKey(requestId)) {
        throw DesktopException("remote_connection_closed")
    } else {
        // With no session the fetched value is null, so the final check passes only when
        // clientIdSnapshot is also null.
        val jsonString = if (contentString != null) {
            withContext(
                contentString.dispatcher,
                CloseConnectionBlock(contentString, null, 0) as suspend CoroutineScope.() -> Long?
            )
        } else null
        if (clientIdSnapshot != jsonString) {
            throw DesktopException("remote_connection_closed")
        }
    }
}
