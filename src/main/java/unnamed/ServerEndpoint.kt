/*
 * A desktop reached through the local tunnel on this device (RemoteAccess.connect): the base URL
 * and port that pages and uploads call on 127.0.0.1, and the cookie that admits them. ready tells
 * the tunnel that the caller has set its cookie; close (dispose) ends it; checkAlive throws once
 * it has ended. The tunnel itself is RemoteAccess's.
 */
package unnamed

abstract class ServerEndpoint(
    @JvmField val baseUrl: String,
    @JvmField val port: Int,
    @JvmField val cookieName: String,
    @JvmField val cookieValue: String,
) {
    val url: String get() = baseUrl

    abstract fun ready()

    abstract fun close()

    abstract fun checkAlive()

    fun dispose() = close()
}
