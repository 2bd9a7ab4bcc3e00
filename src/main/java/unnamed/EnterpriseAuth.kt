/*
 * Plain stand-in for the enterprise workspace's sign-in and desktop directory (the enterprise
 * binding service's secondary session, see ChatHub), which are not in the tree: no enterprise
 * session is ever current, so the bridge's desktop sessions for an enterprise workspace fail with
 * authentication_failed, and the directory a session would open lists no desktops.
 */
package unnamed

class EnterpriseAuth {
    fun currentSession(): RefreshCredentials? = null

    companion object {
        @JvmField
        val instance = EnterpriseAuth()
    }
}

class EnterpriseDesktopApi(val session: RefreshCredentials) {
    suspend fun listDesktops(): List<ClientHello> = emptyList()

    suspend fun fetchDesktop(deviceId: String): ClientHello = throw ServiceException("remote_desktop_disabled")

    fun release(deviceId: String) {}
}
