/*
 * One embedded desktop page of WebViewRegistry, under its page key: the page request (config)
 * and what openPage built for it (view, endpoint, cookie storage), the connection that completes
 * once setup is done, and the state the registry and the bridge keep while the desktop connection
 * comes and goes (ready, stale while it waits for a reconnect, the reconnect job, probe attempts).
 */
package unnamed

import android.webkit.WebView
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import org.json.JSONObject

class EmbeddedSession(
    val deviceId: String,
    @JvmField val kind: String,
    @JvmField val sessionId: String,
    var config: JSONObject,
    val isFullscreen: Boolean,
    val workspace: WorkspaceChat?,
    val attachedToSession: Boolean,
) {
    var webView: WebView? = null
    var endpoint: ServerEndpoint? = null
    /** MobileUploadSummaryUpdater (an own WebView profile) or CookieStorage once openPage has set the page's cookie. */
    var storage: PageStorage? = null
    /** The reconnect running for this page (NativeBridge starts it on "linked"). */
    var job: Job? = null
    /** Completes when openPage's setup is done, or fails with its error. */
    val connection = CompletableDeferred<Unit>()
    var readyFlag = false
    /** Set while the page waits for its desktop to come back (kept-alive sessions). */
    var stale = false
    var insetsApplied = false
    /** The page's conversation-cache protection, once it has reported it. */
    @JvmField var reconnecting: Boolean? = null
    var releasable = true
    @JvmField var probeAttempts = 0
    @JvmField var probing = false
    @JvmField var hasReadableHistory = false
    /** Page starts seen by the page's web client, and whether its main frame has loaded or failed. */
    @JvmField var navigationCount = 0L
    @JvmField var mainFrameLoaded = false
    @JvmField var mainFrameFailed = false
    /** The stages logged for this page while its diagnostics are collected. */
    @JvmField var diagnostics: MutableList<String>? = null
    /** The session the page shows now (its "session" and "sent" messages), and whether it is still the one it opened on. */
    @JvmField var currentSessionId: String? = null
    @JvmField var sessionUnchanged = true
    /** A ready that waits until the page has drawn (WebView.postVisualStateCallback). */
    @JvmField var visualStateRequestId = 0L
    @JvmField var visualStateDelivered = false

    /** Framed pages lie over the editor, so they see through where they draw nothing. */
    val translucent: Boolean get() = !isFullscreen

    /** A workspace chat page owns the conversation attached to it. */
    val isWorkspace: Boolean get() = workspace != null

    /** Chat sessions stay alive while hidden and are kept across a lost desktop connection. */
    fun isDetachable(): Boolean = kind == "session"

    /** Pages that asked to wait for their content stay invisible until they report ready. */
    fun isTransparent(): Boolean = config.optBoolean("waitForContent")

    /** Such a page is shown only once what it has drawn has reached the screen. */
    fun shouldAwaitVisualState(): Boolean = isTransparent()

    fun logStage(stage: String, detail: String) {
        diagnostics?.add("$stage $detail")
        AppLog.i("Embedded page %s: %s %s", kind, stage, detail)
    }

    companion object {
        @JvmStatic
        fun markStage(session: EmbeddedSession, stage: String) = session.logStage(stage, "")
    }
}

/** The workspace chat a page was opened for (setRemoteWebView's workspaceChat). */
data class WorkspaceChat(val kind: String, val conversationId: String, val frame: String)

/** The page the editor last reported as current. */
data class ActivePage(val key: String, val deviceId: String, val sessionId: String)

/** A registry (held weakly) and the key of its page that is pending detach. */
class WeakHolder(val registry: java.lang.ref.WeakReference<WebViewRegistry>, val key: String)

/** A page on the shared cookie store: its random localhost origin and its cookie's name. */
data class CookieStorage(val origin: String, val cookieName: String) : PageStorage

/** Marks a page whose cookies and storage live in a WebView profile of its own. */
class MobileUploadSummaryUpdater : PageStorage

/** Where a page's cookie and storage live. */
sealed interface PageStorage
