/*
 * Connector sign-in pages (the page's openAuthSession / closeAuthSession). A connector's
 * authorization URL names a loopback redirect (redirect_uri=http://127.0.0.1:<port>/...): the
 * launcher listens there with a LoopbackCallbackServer, shows the URL in an AuthWebPage, and when
 * the provider sends the browser back to the loopback address it answers the page that asked
 * with {"status":"completed","url":<the redirect with its code>}. A session that is closed,
 * replaced by a newer one, or ended with its bridge answers {"status":"cancelled"}; one whose
 * listener fails answers {"status":"failed"}. One session runs at a time (BridgeRequests.current).
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

object AuthPages {
    /** Made by the first auth session and reused by every later one. */
    var launcher: AuthPageLauncher? = null

    /** Closes the page of a session that has ended. */
    fun completedPage(page: AuthWebPage) {
        page.dismiss()
    }
}

/** The sign-in session now open, with the bridge that opened it. */
object BridgeRequests {
    @Volatile
    var current: AuthRequest? = null
}

/**
 * Makes the request for an authorization URL. Kind 1, the one the bridge asks for, reads the
 * loopback address to listen on from the URL's redirect_uri.
 */
class AuthRequestFactory(private val kind: Int) {
    fun create(url: String, bridge: NativeBridge, onResult: (JSONObject) -> Unit): AuthRequest {
        check(kind == 1)
        val redirect = Uri.parse(requireNotNull(Uri.parse(url).getQueryParameter("redirect_uri")) { "redirect_uri" })
        require(redirect.scheme == "http" && redirect.host == "127.0.0.1" && redirect.port > 0) { "loopback redirect" }
        return AuthRequest(bridge, LoopbackConfig(redirect.host!!, redirect.port), onResult)
    }
}

class AuthPageLauncher(
    private val factory: AuthRequestFactory,
    private val onPageCompleted: (AuthWebPage) -> Unit,
) {
    fun open(url: String, bridge: NativeBridge, pageFactory: (AuthRequest) -> AuthWebPage, onResult: (JSONObject) -> Unit) {
        BridgeRequests.current?.complete(JSONObject().put("status", "cancelled"))
        // A URL without a loopback redirect, or a redirect port that cannot be listened on, fails at once.
        val request = try {
            factory.create(url, bridge, onResult).also { it.listen() }
        } catch (e: Exception) {
            AppLog.w("Auth session failed: %s", e.javaClass.simpleName)
            onResult(JSONObject().put("status", "failed"))
            return
        }
        val page = pageFactory(request)
        request.onEnd = { onPageCompleted(page) }
        BridgeRequests.current = request
        page.show()
    }
}

class AuthRequest(
    val bridge: NativeBridge,
    val config: LoopbackConfig,
    private val onResult: (JSONObject) -> Unit,
) {
    var onEnd: (() -> Unit)? = null
    private var server: LoopbackCallbackServer? = null
    private var done = false
    private val main = Handler(Looper.getMainLooper())

    fun listen() {
        server = LoopbackCallbackServer(
            config,
            "<!doctype html><meta charset=\"utf-8\"><p>Signed in. You can return to the app.</p>",
            { path -> main.post { complete(JSONObject().put("status", "completed").put("url", "http://${config.host}:${config.port}$path")) } },
            { _ -> main.post { complete(JSONObject().put("status", "failed")) } },
        )
    }

    /** Answers the page once; the listener stops and the sign-in page closes. */
    fun complete(result: JSONObject) {
        if (done) return
        done = true
        server?.close()
        if (BridgeRequests.current === this) BridgeRequests.current = null
        onEnd?.invoke()
        onResult(result)
    }
}

/** The loopback address a sign-in redirects to. */
data class LoopbackConfig(@JvmField val host: String, @JvmField val port: Int)

/**
 * A callback with one value and a result (LoopbackCallbackServer's redirect path or failure, the
 * update dialog's notes renderer, a capture upload's result).
 */
fun interface UnaryCallback {
    fun invoke(value: Any?): Any?
}
