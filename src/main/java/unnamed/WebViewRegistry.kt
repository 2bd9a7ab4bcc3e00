/*
 * Keeps remote web pages embedded in the note editor's web container, one WebView per page key,
 * and builds, reuses, hides and tears them down from JSON page descriptions. openPage validates a
 * description, then either updates the live entry in place or releases it and builds a new one. A
 * new entry gets an endpoint from connectionFactory, an isolated WebView profile or a random
 * localhost origin, an auth cookie, clients, a message listener and document-start scripts, and
 * then loads the page. Most entry points call refreshScope first, which tears everything down when
 * the token from bridgeLambda changes. Detachable pages are hidden and recorded in the shared
 * weakHolders list rather than destroyed, and releaseEntry undoes all per-entry state. Page state
 * goes into the page as 'brironexHostMessage' events via dispatchEvent and out to the editor via
 * host.sendNativeMessage.
 */
package unnamed

import ai.brironex.ui.editor.NoteEditorActivity
import ai.brironex.ui.web.WebViewActivity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import unnamed.ObjectUtils.webViewContext

/**
 * Owns the embedded remote WebViews of the note editor, keyed by page key.
 */
class WebViewRegistry(
    @JvmField val host: NoteEditorHost,
    val bridgeLambda: () -> String,
    val connectionFactory: suspend (String) -> ServerEndpoint,
) {
    // Page last reported as current; workbook pages take their session id from it.
    var current: ActivePage? = null

    // All live entries, keyed by page key.
    @JvmField val sessions = LinkedHashMap<String, EmbeddedSession>()

    // Scope token seen last; a change drops every entry.
    var lastState: String = ""

    // Whether the editor currently shows embedded pages.
    var visible: Boolean = true

    /**
     * Counters per page key; clearAll empties it and releaseEntry removes a key's value, so no
     * value outlives its entry.
     */
    val pendingClose = LinkedHashMap<String, Int>()

    /**
     * Pages closed with their desktop's connection, by key, to be opened again when the desktop
     * is linked (NativeBridge's remote access events).
     */
    val pendingOpens = LinkedHashMap<String, PendingOpen>()

    // A workbook asked for inline in a note, waiting for the note page to host it.
    var pendingWorkbook: HostEntry? = null
    /**
     * Built once by EmbeddedScriptLoader with selector 1; openPage casts the value to String and
     * appends it to the document-start script of "session" pages only.
     */
    val sessionScript = lazy(EmbeddedScriptLoader(this, 1))

    /**
     * Built once with selector 2; scrollToTop casts it to String and evaluates it before calling
     * window.brironexScrollToTop.
     */
    val scrollScript = lazy(EmbeddedScriptLoader(this, 2))

    // Persisted "origin|cookie name" labels of shared-cookie pages.
    val registryHolder = lazy(EmbeddedScriptLoader(this, 0))

    /**
     * Forgets the current page and all counters, then releases every entry.
     */
    fun clearAll() {
        current = null
        pendingClose.clear()
        // The keys are copied first because releaseEntry removes from sessions, and removing while
        // iterating the live key set would throw ConcurrentModificationException.
        sessions.keys.toList().forEach { releaseEntry(it) }
    }

    /**
     * Expires cookie k at origin u by setting it empty with Max-Age=0 and flushes so the removal
     * persists. It then deletes that origin's web storage, and only last drops the "u|k" label. If
     * an earlier step throws, the label stays for clearLegacyHostLabels to retry.
     */
    fun clearHostLabel(u: String, k: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setCookie(u, "$k=; Path=/; Max-Age=0")
        cookieManager.flush()
        WebStorage.getInstance().deleteOrigin(u)
        // registryHolder is built with selector 0 and is read here as the label store; the write
        // subtracts from a fresh read so other labels are kept.
        val labels = (registryHolder.value as HostLabelStore).labels
        labels.write(labels.read() - "$u|$k")
    }

    /**
     * Called when the editor stops showing a page. Detachable entries survive hidden and are
     * marked pending detach; every other entry is released. A key that is already pending returns
     * early, so a second call adds no duplicate holder.
     */
    fun hideSession(key: String) {
        refreshScope()
        if (current?.key == key) current = null
        if (isPendingDetach(key)) return
        val currentSession = sessions[key]
        if (currentSession != null && currentSession.isDetachable()) {
            // Detachable pages stay alive but hidden until they are detached.
            val weakThis = WeakReference(this)
            // weakHolders is shared by all registries, so the holder keeps this registry only
            // weakly and isPendingDetach matches it by identity together with the key.
            weakHolders.add(WeakHolder(weakThis, key))
            // The config is copied through its string form so the JSONObject handed to openPage is
            // not mutated; applyVisibility then reads "visible" as false and hides the view.
            val newConfig = JSONObject(currentSession.config.toString()).apply {
                put("visible", false)
            }
            currentSession.config = newConfig
            // Drop focus before hiding so any keyboard closes cleanly.
            val view = currentSession.webView
            // Focus is dropped before the view turns invisible so the soft keyboard does not stay
            // open over a hidden page.
            if (view != null && view.hasFocus()) hideKeyboard(view)
            applyVisibility(currentSession)
            reportRetention(4)
            return
        }
        releaseEntry(key)
    }

    /**
     * Hides the soft input for the view's window, then clears focus; the !! throws if the service
     * cannot be obtained.
     */
    fun hideKeyboard(webView: WebView) {
        host.getSystemService(InputMethodManager::class.java)!!
            .hideSoftInputFromWindow(webView.windowToken, 0)
        webView.clearFocus()
    }

    /**
     * Tells the editor a page is loading; openPage sends it for workspace entries right after
     * registering them, before any suspending setup step.
     */
    fun sendLoading(key: String, deviceId: String) {
        val msg = JSONObject()
            .put("type", "loading")
            .put("key", key)
            .put("deviceId", deviceId)
        host.sendNativeMessage("onRemoteWebViewEvent", msg.toString())
    }

    /** Tells the editor that the page under key lost its desktop connection and was closed. */
    fun notifyDetached(key: String, deviceId: String) {
        host.sendNativeMessage("onRemoteWebViewEvent", JSONObject()
            .put("type", "detached")
            .put("key", key)
            .put("deviceId", deviceId).toString())
    }

    /**
     * Keeps at most [keep] pages pending detach, across all registries (WebViewFeatures.trimPages):
     * holders whose registry was collected are dropped, then the oldest pages beyond [keep] are
     * released, sparing those whose conversation cache is protected (reconnecting true). With five
     * candidates and keep 3 the first two go; keep 0 (a memory warning) releases them all.
     */
    fun reportRetention(keep: Int) {
        weakHolders.removeAll { it.registry.get() == null }
        val candidates = weakHolders.filter { it.registry.get()?.sessions?.get(it.key)?.reconnecting != true }
        for (holder in candidates.take((candidates.size - keep).coerceAtLeast(0))) {
            holder.registry.get()?.releaseEntry(holder.key)
        }
    }

    /**
     * True only when a holder points at this exact registry and key; holders whose registry was
     * collected never match.
     */
    fun isPendingDetach(key: String): Boolean =
        weakHolders.any { it.registry.get() === this && it.key == key }

    /**
     * Positions the view from the entry's config. Fullscreen pages fill the container and take the
     * top safe-area and bottom inset margins once insetsApplied is set. Other pages use config
     * "frame" in dp scaled by density: at density 2, x=10, y=20, width=100, height=50 gives
     * Rect(20,40,220,140), so the view is 200x100 at left 20, top 40.
     */
    fun updateLayout(session: EmbeddedSession) {
        val wv = session.webView ?: return
        if (session.isFullscreen) {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            if (session.insetsApplied) {
                params.topMargin = host.topInset()
                params.bottomMargin = host.bottomInsetPx
            }
            wv.layoutParams = params
            applyVisibility(session)
            return
        }
        // getJSONObject throws when a non-fullscreen config lacks "frame".
        val frameJson = session.config.getJSONObject("frame")
        val density = host.resources.displayMetrics.density
        val frame = rectFromJson(density, frameJson)
        val params = FrameLayout.LayoutParams(frame.width(), frame.height())
        params.leftMargin = frame.left
        params.topMargin = frame.top
        wv.layoutParams = params
        // The clip rect is given in page coordinates; make it relative to the frame.
        val clip = frameJson.optJSONObject("clip")?.let { rectFromJson(density, it) }?.also { clipped ->
            if (!clipped.intersect(frame)) clipped.setEmpty()
            clipped.offset(-frame.left, -frame.top)
        }
        wv.clipBounds = clip
        applyVisibility(session)
    }

    /**
     * Marks entries that are neither fullscreen, nor reconnecting (null counts as not
     * reconnecting), nor currently shown, and tells the editor about each of them.
     */
    fun onMemoryWarning() {
        reportRetention(0)
        // A page counts as shown only when the registry is visible and its config "visible" is
        // true, so every page is a candidate while the registry is hidden.
        val candidates = sessions.filterValues { !it.isFullscreen && it.reconnecting != true && !(visible && it.config.optBoolean("visible")) }
        for ((key, entry) in candidates.toMap()) {
            entry.releasable = true
            host.sendNativeMessage("onRemoteWebViewEvent", JSONObject()
                .put("type", "memory-warning")
                .put("key", key).toString())
        }
    }

    /**
     * Links to app hosts are ignored here. Other links go through externalBrowserUrl and open in
     * WebViewActivity under "extra_url"; a null result drops the link.
     */
    fun openExternal(uri: Uri) {
        if (!isAppHost(uri.host)) {
            val s = uri.toString()
            val inApp = externalBrowserUrl(s) ?: return
            host.startActivity(Intent(host, WebViewActivity::class.java).putExtra("extra_url", inApp))
        }
    }

    fun openNoteEditor(session: EmbeddedSession, id: String, location: MaterialLocation?) {
        // The note id travels with the device id of the page that asked and the desktop currently
        // bound in the native bridge; "location" is added only when given.
        val args = JSONObject().put("noteId", id).put("desktop_id", session.deviceId)
            .put("bound_desktop_id", host.nativeBridge.boundDesktop())
        if (location != null) {
            args.put("location", location.toJson())
        }
        NoteEditorActivity.open(host, args)
    }

    /** Clears every persisted host label once; entries that fail to clear are kept. */
    fun clearLegacyHostLabels() {
        // The flag lives in the companion, so the sweep runs at most once per process across all
        // registries. It is set only after the loop and the write succeed, so a throw from the
        // store leaves it false for a retry.
        if (hostLabelsCleared) return
        val labels = (registryHolder.value as HostLabelStore).labels
        val handled = ArrayList<String>()
        for (token in labels.read()) {
            val separator = token.indexOf('|')
            if (separator > 0) {
                val result = runCatching {
                    clearHostLabel(token.substring(0, separator), token.substring(separator + 1))
                }
                // A failed clear leaves the token unhandled, so it stays persisted.
                if (result.isFailure) continue
            }
            handled.add(token)
        }
        if (handled.isNotEmpty()) {
            // clearHostLabel already removed each cleared label; this pass also drops malformed
            // tokens. It subtracts from a fresh read so labels written meanwhile survive.
            labels.write(labels.read() - handled.toSet())
        }
        hostLabelsCleared = true
    }

    /**
     * Removes every trace of a key in order: the pending-detach holder and counter first, even
     * when no entry exists, then the entry, its job, its connection, its endpoint and its view.
     * Because the entry leaves sessions before anything else is torn down, an openPage still
     * setting it up fails its identity checks and stops.
     */
    fun releaseEntry(key: String) {
        weakHolders.removeAll { it.registry.get() === this && it.key == key }
        pendingClose.remove(key)
        val s = sessions.remove(key) ?: return
        // Cancelling connection makes openPage calls waiting on it, on the reuse path, throw
        // instead of hanging.
        s.job?.cancel()
        s.connection.cancel()
        s.endpoint?.dispose()
        val wv = s.webView
        if (wv != null) {
            // The keyboard is hidden only for translucent pages that hold focus.
            if (s.translucent && wv.hasFocus()) hideKeyboard(wv)
            // An isolated profile owns its cookies and storage, so wipe them.
            if (s.storage is MobileUploadSummaryUpdater) {
                // Pages that openPage put in their own profile, marked by this storage type, have
                // that profile's cookies and storage wiped before the view is destroyed.
                val profile = WebViewCompat.getProfile(wv)
                profile.cookieManager.removeAllCookies(null)
                profile.webStorage.deleteAllData()
            }
            val parent = host.binding.webContainer
            // The view is detached from the container before destroy, so the container never holds
            // a destroyed WebView.
            parent.removeView(wv)
            wv.destroy()
        }
        val storage = s.storage
        // Pages on the shared cookie store have their cookie, origin storage and persisted label
        // removed; this runs whether or not a view was created.
        if (storage is CookieStorage) {
            clearHostLabel(storage.origin, storage.cookieName)
        }
    }

    /**
     * Scrolls only a page the user can see: the registry is visible, the view is VISIBLE and
     * attached, and the page is not pending detach. Optional chaining makes the call a no-op when
     * the page defines no scroll function.
     */
    fun scrollToTop(key: String) {
        refreshScope()
        val entry = sessions[key] ?: return
        val wv = entry.webView ?: return
        if (!visible || wv.visibility != View.VISIBLE || !wv.isAttachedToWindow || isPendingDetach(key)) return
        wv.evaluateJavascript("${scrollScript.value as String}\nwindow.brironexScrollToTop?.();", null)
    }

    /**
     * Only workspace-resource entries flagged isWorkspace have a composer. Hiding it first drops
     * keyboard focus, and the page is told the new visibility, which is the inverse of
     * hideComposer.
     */
    fun updateComposer(session: EmbeddedSession) {
        if (session.kind != "workspace-resource" || !session.isWorkspace) return
        val wv = session.webView ?: return
        val hidden = session.config.optBoolean("hideComposer")
        if (hidden && wv.hasFocus()) hideKeyboard(wv)
        wv.dispatchEvent(JSONObject().put("type", "composer-visibility").put("visible", !hidden))
    }

    /**
     * Opens the page described by [d], or updates the matching live entry.
     * Workbook pages are shown as note pages and reuse the session id of [current].
     */
    suspend fun openPage(d: JSONObject, clearTracker: Boolean) {
        // Scope is refreshed first so an entry from an older scope is never reused.
        refreshScope()
        val key = d.getString("key")
        val deviceId = d.getString("deviceId")
        val pageView = d.getString("view")
        // Workbook requests become "note" entries, while pageView keeps the raw value for
        // session-id reuse and the frame=mobile parameter.
        val view = if (pageView == "workbook") "note" else pageView
        val sessionId = if (pageView == "workbook") {
            val cur = current
            // A workbook reuses the current session id only when it is not fullscreen, the current
            // key equals both the request key and its id, and the device matches; otherwise the
            // request fails with invalid_remote_request.
            val reusable = if (cur != null && !clearTracker && cur.key == key && cur.key == d.optString("id") && cur.deviceId == deviceId) {
                cur.sessionId
            } else {
                null
            }
            reusable ?: throw ServiceException("invalid_remote_request")
        } else {
            d.optString("id")
        }
        // A raw "note" request must be fullscreen. Workbook requests pass this check because it
        // tests pageView, not the mapped view. Like the later require calls, it throws
        // IllegalArgumentException before any state changes.
        require(!(pageView == "note" && !clearTracker))
        val workspaceJson = d.optJSONObject("workspaceChat")
        val workspace = workspaceJson?.let {
            WorkspaceChat(
                kind = it.getString("kind"),
                conversationId = it.optString("conversationId"),
                frame = it.optString("frame"),
            )
        }
        // optString returns "" for a missing id, so every page kind except "new" must carry a
        // non-blank session id.
        require(view in allowedPages)
        if (view != "new") {
            require(sessionId.isNotBlank())
        }
        val entry = sessions[key]
        val pending = isPendingDetach(key)
        // The live entry is rebuilt when device, kind, session id or workspace differ, or when a
        // page pending detach can no longer be detached; otherwise the update path below runs.
        if (entry == null ||
            entry.deviceId != deviceId ||
            entry.kind != view ||
            entry.sessionId != sessionId ||
            entry.workspace != workspace ||
            (pending && !entry.isDetachable())
        ) {
            releaseEntry(key)
            val s = EmbeddedSession(
                deviceId = deviceId,
                kind = view,
                sessionId = sessionId,
                config = d,
                isFullscreen = clearTracker,
                workspace = workspace,
                attachedToSession = key == "workbook",
            )
            // The entry is registered before the first suspension, so concurrent calls and
            // releaseEntry see it. Every later step checks sessions[key] === s to detect that it
            // was replaced.
            sessions[key] = s
            if (s.isWorkspace) sendLoading(key, deviceId)
            try {
                // Both WebView features are required; without them the fallback is recorded and
                // setup fails with webview_unsupported.
                val missing = listOf("WEB_MESSAGE_LISTENER", "DOCUMENT_START_SCRIPT")
                    .filterNot { WebViewFeature.isFeatureSupported(it) }
                if (missing.isNotEmpty()) {
                    recordCookieFallback(host, true)
                    throw WebViewUnsupportedException("WebView lacks " + missing.joinToString())
                }
                // A separate profile per page, unless profiles are unavailable; then cookies go to a labelled localhost origin.
                val isolated = WebViewFeature.isFeatureSupported("MULTI_PROFILE") && !isProfileIsolationDisabled()
                if (!isolated) recordCookieFallback(host, false)
                // The one-time sweep runs before this page writes its own label, so only labels
                // from earlier runs are cleared.
                clearLegacyHostLabels()
                s.logStage("open_requested", "host_label=" + !isolated)
                // The entry can be released while this suspends. If it was, the fresh endpoint is
                // disposed and setup stops as superseded.
                val endpoint = connectionFactory(deviceId)
                if (sessions[key] === s) {
                    EmbeddedSession.markStage(s, "endpoint_ready")
                    s.endpoint = endpoint
                } else {
                    endpoint.dispose()
                    throw IllegalStateException("superseded")
                }
                val webView = WebView(webViewContext(host))
                if (s.translucent || s.isTransparent()) webView.setBackgroundColor(0)
                s.webView = webView
                val origin: String
                val manager: CookieManager
                if (isolated) {
                    prepareProfileIsolation()
                    // A random profile name gives each page its own cookie jar and storage.
                    WebViewCompat.setProfile(webView, "desktop-" + UUID.randomUUID())
                    s.storage = MobileUploadSummaryUpdater()
                    manager = WebViewCompat.getProfile(webView).cookieManager
                    origin = endpoint.url
                } else {
                    val bytes = ByteArray(12)
                    SecureRandom().nextBytes(bytes)
                    origin = "http://r" + bytes.joinToString("") { "%02x".format(it) } + ".localhost:" + endpoint.port
                    val labels = (registryHolder.value as HostLabelStore).labels
                    // The label is persisted before the cookie is set, so a later
                    // clearLegacyHostLabels can still find it; check throws if the write reports
                    // failure.
                    check(labels.write(labels.read() + "$origin|${endpoint.cookieName}"))
                    s.storage = CookieStorage(origin, endpoint.cookieName)
                    manager = CookieManager.getInstance()
                }
                // The async setCookie callback is bridged into a deferred. Setup continues only if
                // the cookie was accepted and the entry is still current after the wait, and only
                // then is the endpoint told it is ready.
                val cookieSet = CompletableDeferred<Boolean>()
                manager.setCookie(
                    origin,
                    endpoint.cookieName + "=" + endpoint.cookieValue + "; Path=/; HttpOnly; SameSite=Strict"
                ) { cookieSet.complete(it) }
                check(cookieSet.await() && sessions[key] === s)
                endpoint.ready()
                val settings = webView.settings
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // Pages get JavaScript and DOM storage but no file or content URL access.
                settings.allowFileAccess = false
                settings.allowContentAccess = false
                webView.webChromeClient = EmbeddedChromeClient(host, ChromeCallback(this, key, s, deviceId))
                val uri = Uri.parse(origin)
                val aapp = if (view == "aapp") AappResolver(sessionId, endpoint) else null
                webView.setDownloadListener(PageDownloadListener(uri, this, deviceId, key, s, webView))
                webView.webViewClient = RemoteWebViewClient(s, this, key, deviceId, clearTracker, isolated, view, uri, aapp)
                // Only frames on the page's own origin can post to remoteWebHost.
                WebViewCompat.addWebMessageListener(
                    webView, "remoteWebHost", setOf(origin),
                    WebViewEventHandler(this, key, s, webView, view, deviceId)
                )
                // Script order matters: the Iterator polyfill runs first, then HOST_SCRIPT creates
                // window.brironexHost, which the aapp, workspace, owner and diagnostics parts use.
                // aapp pages get no sharedHostScript.
                val hostScript = if (view == "aapp") HOST_SCRIPT else HOST_SCRIPT + "\n" + sharedHostScript()
                val aappScript = if (aapp == null) "" else AAPP_SCRIPT
                // The workspace JSON is inlined as an object literal through its string form.
                val workspaceScript = workspaceJson?.let { "\nif(window===window.top)window.brironexHost.workspaceChat=$it;" } ?: ""
                val ownerScript = if (s.isWorkspace) "\nif(window===window.top)window.brironexHost.ownsAttachedConversation=true;" else ""
                val iteratorScript = if (view in iteratorPages) ITERATOR_SCRIPT else ""
                val sessionExtra = if (view == "session") sessionScript.value as String else ""
                WebViewCompat.addDocumentStartJavaScript(
                    webView,
                    iteratorScript + hostScript + aappScript + workspaceScript + ownerScript + sessionExtra +
                        (if (s.diagnostics != null) PERFORMANCE_SCRIPT else ""),
                    setOf(origin)
                )
                val parent = host.binding.webContainer
                parent.addView(webView)
                updateLayout(s)
                val builder = uri.buildUpon()
                // The app language zh-Hans maps to zh-CN; every other language maps to en-US.
                val locale = if (appLanguageTag(host) == "zh-Hans") "zh-CN" else "en-US"
                for ((name, value) in pageQueryParameters(view, sessionId, locale)) {
                    builder.appendQueryParameter(name, value)
                }
                if (pageView == "workbook") {
                    builder.appendQueryParameter("frame", "mobile")
                }
                webView.loadUrl(builder.build().toString())
                // Completing connection only after loadUrl lets reuse-path callers waiting at
                // connection.await() proceed once setup is done.
                s.connection.complete(Unit)
                return
            } catch (e: Throwable) {
                // Waiters are failed first. Logging and release happen only while this attempt
                // still owns the key, so a replacing entry is never torn down; the error is always
                // rethrown.
                s.connection.completeExceptionally(e)
                if (e !is CancellationException && sessions[key] === s) {
                    val code = if (e is WebViewUnsupportedException) {
                        "webview_unsupported"
                    } else {
                        FailureCodes.describe("page_setup", e).getValue("error_code") as String
                    }
                    if (s.diagnostics != null) {
                        s.logStage("setup_failed", "code=$code")
                    } else {
                        AppLog.w("Embedded page failed: view=%s code=%s", view, code)
                    }
                }
                if (sessions[key] === s) {
                    releaseEntry(key)
                }
                throw e
            }
        }
        // Changes are measured against the old config before it is overwritten.
        val pickers = d.optJSONObject("pickers")
        // Strings are compared, so a missing "pickers" never counts as a change, and removed
        // pickers are not re-sent.
        val pickersChanged = pickers != null && pickers.toString() != entry.config.optJSONObject("pickers")?.toString()
        val hideChanged = d.optBoolean("hideComposer") != entry.config.optBoolean("hideComposer")
        val optimizationChanged = d.optBoolean("optimizeBeforeSend") != entry.config.optBoolean("optimizeBeforeSend")
        // Reopening a page that is pending detach cancels the detach.
        if (pending) weakHolders.removeAll { it.registry.get() === this && it.key == key }
        entry.config = d
        updateLayout(entry)
        // Waits for any setup still running; a failed setup rethrows here.
        entry.connection.await()
        // handleReady does not forward ready while a page is pending detach, so a reclaimed page
        // replays ready, plus its cache state when reconnecting is non-null.
        if (pending && sessions[key] === entry) {
            EmbeddedSession.markStage(entry, "reused")
            host.sendNativeMessage("onRemoteWebViewEvent", JSONObject().put("type", "ready").put("key", key)
                .put("deviceId", deviceId).toString())
            val cacheProtected = entry.reconnecting
            if (cacheProtected != null) {
                host.sendNativeMessage("onRemoteWebViewEvent", JSONObject()
                    .put("type", "conversation-cache-state")
                    .put("key", key)
                    .put("deviceId", deviceId)
                    .put("sessionId", sessionId)
                    .put("protected", cacheProtected).toString())
            }
        }
        if (pickersChanged) {
            entry.webView?.dispatchEvent(JSONObject().put("type", "pickers").put("pickers", pickers))
        }
        // Both checks repeat the identity test because the entry may have been released during the
        // await.
        if (hideChanged && sessions[key] === entry) updateComposer(entry)
        if (optimizationChanged && sessions[key] === entry) updateOptimizationFlag(entry)
    }

    /**
     * Compares the token from bridgeLambda with the last one seen; any change releases every entry
     * before the new token is stored.
     */
    fun refreshScope() {
        val token = bridgeLambda()
        if (lastState == token) return
        clearAll()
        lastState = token
    }

    /**
     * Shows a page only when the registry is visible and config "visible" is true (getBoolean
     * throws if it is missing). Translucent pages also need a null or non-empty clip. Transparent
     * pages stay INVISIBLE until handleReady sets readyFlag. The page always gets the "visible"
     * event, and while usable it also gets the locale and optimization flag.
     */
    fun applyVisibility(session: EmbeddedSession) {
        val wv = session.webView ?: return
        val transparent = session.translucent
        val configVisible = visible && session.config.getBoolean("visible")
        // Translucent pages hidden by an empty clip count as not visible.
        val usable = if (transparent) {
            val clip = wv.clipBounds
            configVisible && (clip == null || !clip.isEmpty)
        } else {
            configVisible
        }
        if (!usable && transparent && wv.hasFocus()) hideKeyboard(wv)
        wv.visibility = if (!usable || (session.isTransparent() && !session.readyFlag)) View.INVISIBLE else View.VISIBLE
        wv.dispatchEvent(JSONObject().put("type", "visible").put("visible", usable))
        if (usable) {
            val locale = if (appLanguageTag(host) == "zh-Hans") "zh-CN" else "en-US"
            wv.dispatchEvent(JSONObject().put("type", "locale").put("locale", locale))
        }
        if (usable) updateOptimizationFlag(session)
    }

    companion object {
        /**
         * Process-wide, so clearLegacyHostLabels sweeps once for every registry.
         */
        @JvmField
        var hostLabelsCleared = false
        val counter = AtomicInteger()
        /**
         * Shared by all registries; each holder names a registry weakly and a key that is pending
         * detach.
         */
        val weakHolders = ArrayList<WeakHolder>()
        val allowedPages = setOf("new", "session", "note", "aapp", "workspace-resource", "changes")
        /**
         * The desktop's own pages keep their links and files in the app; an embedded app (aapp) is
         * someone else's page, so a link the user taps there opens outside.
         */
        @JvmField
        val EXTERNAL_KINDS = setOf("aapp")
        @JvmField
        val hostedKinds = allowedPages - EXTERNAL_KINDS
        /**
         * Pages that receive ITERATOR_SCRIPT.
         */
        val iteratorPages = setOf("new", "session")

        /** Re-points a live page at a fresh endpoint, or reopens it when the endpoint changed. */
        suspend fun reconnect(registry: WebViewRegistry, c: String, fe: EmbeddedSession) {
            val wv = fe.webView ?: return
            val ep = fe.endpoint ?: return
            val next = registry.connectionFactory(fe.deviceId)
            try {
                if (registry.sessions[c] !== fe) return
                if (next.port == ep.port && next.cookieName == ep.cookieName) {
                    // The isolated page's cookie goes to the new endpoint URL in its profile; a
                    // shared-store page keeps its random origin. An entry with no storage returns,
                    // and finally disposes the new endpoint.
                    val (url, manager) = when (val storage = fe.storage) {
                        is MobileUploadSummaryUpdater -> next.url to WebViewCompat.getProfile(wv).cookieManager
                        is CookieStorage -> storage.origin to CookieManager.getInstance()
                        null -> return
                    }
                    val cookieSet = CompletableDeferred<Boolean>()
                    manager.setCookie(
                        url,
                        next.cookieName + "=" + next.cookieValue + "; Path=/; HttpOnly; SameSite=Strict"
                    ) { cookieSet.complete(it) }
                    check(cookieSet.await())
                    next.ready()
                    // The entry may have been released during the cookie wait; then the new
                    // endpoint is not adopted, and finally disposes it.
                    if (registry.sessions[c] !== fe) return
                    fe.endpoint = next
                    fe.stale = false
                    ep.dispose()
                    // The attempt count goes up once per successful swap, so attempt 3 runs
                    // "...)(3)", because the probe script ends with an open parenthesis.
                    val attempt = fe.probeAttempts + 1
                    fe.probeAttempts = attempt
                    fe.probing = true
                    fe.logStage("reconnect_probe_started", "attempt=$attempt")
                    wv.evaluateJavascript(RECONNECT_PROBE_SCRIPT + attempt + ")", null)
                    AppLog.i("Embedded conversation reconnected")
                } else {
                    // Clearing job first means releaseEntry finds no job to cancel. openPage then
                    // builds a fresh endpoint, and finally disposes the unused new one.
                    fe.job = null
                    registry.releaseEntry(c)
                    registry.openPage(fe.config, fe.isFullscreen)
                }
            } finally {
                // An endpoint that was not adopted is disposed.
                if (fe.endpoint !== next) next.dispose()
            }
        }

        /**
         * Negative sizes become zero: x=5, y=5, width=-3, height=10 at density 1 gives
         * Rect(5,5,5,15).
         */
        fun rectFromJson(density: Float, json: JSONObject): Rect {
            val x = readScaled(json, density, "x")
            val y = readScaled(json, density, "y")
            val width = readScaled(json, density, "width")
            val height = readScaled(json, density, "height")
            return Rect(x, y, x + width.coerceAtLeast(0), y + height.coerceAtLeast(0))
        }

        /**
         * getDouble throws on a missing key, NaN and infinities are rejected, and toInt truncates,
         * so 10.7 at density 1.5 gives 16.
         */
        fun readScaled(o: JSONObject, f: Float, s: String): Int {
            val d = o.getDouble(s)
            require(d.isFinite())
            return (d * f).toInt()
        }

        /**
         * The payload's JSON text is inlined as the event detail; pages subscribe through
         * window.brironexHost.onMessage.
         */
        fun WebView.dispatchEvent(payload: JSONObject) {
            val js = "window.dispatchEvent(new CustomEvent('brironexHostMessage',{detail:$payload}))"
            evaluateJavascript(js, null)
        }

        /**
         * Only "session" pages get the flag, read from "optimizeBeforeSend" and false when absent.
         */
        fun updateOptimizationFlag(fe: EmbeddedSession) {
            if (fe.kind != "session") return
            val wv = fe.webView ?: return
            wv.dispatchEvent(JSONObject()
                .put("type", "mobile-send-optimization")
                .put("enabled", fe.config.optBoolean("optimizeBeforeSend")))
        }

        /** Handles the page's ready message and forwards it to the editor unless the page is being detached. */
        @JvmStatic
        fun handleReady(fe: EmbeddedSession, registry: WebViewRegistry, view: WebView, key: String, deviceId: String, message: JSONObject) {
            // The stage is logged only on the first ready.
            if (!fe.readyFlag) fe.logStage("ready", "")
            fe.readyFlag = true
            // Readable history only ever turns on; later ready messages cannot turn it back off.
            fe.hasReadableHistory = fe.hasReadableHistory || message.optBoolean("hasReadableHistory")
            // readyFlag is set before applyVisibility so a transparent page becomes visible.
            registry.applyVisibility(fe)
            if (fe.config.optBoolean("hideComposer")) registry.updateComposer(fe)
            if (registry.isPendingDetach(key)) return
            sendPickers(fe, view)
            // The page's own message is forwarded with key and deviceId added.
            registry.host.sendNativeMessage("onRemoteWebViewEvent", message.put("key", key).put("deviceId", deviceId).toString())
        }

        /**
         * Sends the config's pickers to the page, doing nothing when the config has none.
         */
        @JvmStatic
        fun sendPickers(fe: EmbeddedSession, wv: WebView) {
            val pickers = fe.config.optJSONObject("pickers") ?: return
            wv.dispatchEvent(JSONObject().put("type", "pickers").put("pickers", pickers))
        }

        /**
         * Polls window.api.getAppVersion for up to 3.5 seconds with 200 ms pauses and reports
         * read_unavailable, read_ok or read_failed with the attempt number through brironexHost.post.
         */
        private const val RECONNECT_PROBE_SCRIPT = "(\n            async attempt => {\n              const report = stage => window.brironexHost.post({type:'embedded-chat-diagnostic', stage, attempt});\n              const readVersion = window.api?.getAppVersion;\n              if (typeof readVersion !== 'function') return report('reconnect_read_unavailable');\n              const deadline = Date.now() + 3500;\n              while (Date.now() < deadline) {\n                let timeout;\n                try {\n                  const response = await Promise.race([\n                    readVersion(),\n                    new Promise(resolve => { timeout = setTimeout(resolve, deadline - Date.now()); }),\n                  ]);\n                  if (response?.code === 200) return report('reconnect_read_ok');\n                } catch {\n                } finally {\n                  clearTimeout(timeout);\n                }\n                await new Promise(resolve => setTimeout(resolve, 200));\n              }\n              report('reconnect_read_failed');\n            }\n        )("

        /**
         * Top frame only. It defines window.brironexHost: post blurs focus on "sent" and adds
         * hasReadableHistory to "ready", and, when history is not yet readable, it watches the
         * root and posts conversation-readable once rows have text. onMessage subscribes to
         * 'brironexHostMessage'. It also adds a stylesheet on DOMContentLoaded.
         */
        private const val HOST_SCRIPT = "if(window===window.top){\n        const publish=m=>remoteWebHost.postMessage(JSON.stringify(m));\n        const historyRows='[data-scrollarea-viewport] :is([data-chat-turn-id], .messageItem), [data-brironex-ui-key=\"chat.coding-agent-terminal\"] .xterm-rows > div';\n        const hasHistory=root=>Array.from(root?.querySelectorAll(historyRows)??[]).some(row=>row.textContent?.trim());\n        let historyObserver;\n        window.brironexHost={\n          post:m=>{\n            if(m.type==='sent')document.activeElement?.blur();\n            if(m.type==='ready'){\n              historyObserver?.disconnect();\n              const root=document.querySelector('[data-chat-session-view]:not([data-chat-session-view=\"\"])');\n              const readable=hasHistory(root);\n              m={...m,hasReadableHistory:readable};\n              if(root&&!readable){\n                historyObserver=new MutationObserver(()=>{\n                  if(!hasHistory(root))return;\n                  historyObserver.disconnect();\n                  publish({type:'conversation-readable'});\n                });\n                historyObserver.observe(root,{childList:true,subtree:true,characterData:true});\n              }\n            }\n            publish(m);\n          },\n          onMessage:f=>{const g=e=>f(e.detail);addEventListener('brironexHostMessage',g);return()=>removeEventListener('brironexHostMessage',g)}\n        };document.addEventListener('DOMContentLoaded',()=>{const s=document.createElement('style');\n        s.textContent=`\n          [data-pane=\"chat\"] { background: #f8fafa !important; }\n          [data-brironex-ui-key=\"chat.coding-agent-changes\"]:not([data-coding-changes-inline]),\n          div.flex:has(> [data-brironex-ui-key=\"chat.coding-agent-changes\"]:not([data-coding-changes-inline])),\n          section:has(> [data-brironex-ui-key=\"chat.coding-agent-changes\"]:not([data-coding-changes-inline])) { display: none !important; }\n          .milkdown-theme-now.brironex-chat-editor.brironex-input-area { min-height: calc(3.2rem + 16px); }\n          .milkdown-theme-now.brironex-chat-editor,\n          .milkdown-theme-now.brironex-stream-editor { --editor-body-font-size: 16px; font-size: 16px; }\n          .milkdown-theme-now.brironex-chat-editor.brironex-input-area .crepe-placeholder::before,\n          .chat-tool-diff-scroll .whitespace-pre-wrap { font-size: 16px; }\n        `;document.head.appendChild(s)})}"

        private const val AAPP_SCRIPT = "\n(()=>{\n          if(window!==window.top)return;\n          const define=Object.defineProperty;\n          function resolveUrl(raw){\n            if(typeof raw!=='string'||!raw.startsWith('brironex-aapp://'))return raw;\n            const url=new URL(raw);\n            return 'https://'+url.hostname+'.aapp.invalid'+url.pathname+url.search+url.hash;\n          }\n          function adaptApi(api){\n            const get=api?.getAappView;\n            if(typeof get!=='function')return;\n            api.getAappView=async function(...args){\n              const reply=await get.apply(this,args), raw=reply?.data?.url;\n              const url=resolveUrl(raw);\n              return url===raw?reply:{...reply,data:{...reply.data,url}};\n            };\n          }\n          function stopObserving(){\n            if(Object.defineProperty===exposePageApi)Object.defineProperty=define;\n            document.removeEventListener('DOMContentLoaded',onDocumentReady);\n          }\n          function exposePageApi(target,key,descriptor){\n            const result=define(target,key,descriptor);\n            if(target===window&&key==='api'){\n              stopObserving();\n              adaptApi(window.api);\n            }\n            return result;\n          }\n          function onDocumentReady(){\n            if(!window.api)return;\n            stopObserving();\n            adaptApi(window.api);\n          }\n          window.brironexHost.aappFrame={resolveUrl,useSharedLoader:stopObserving};\n          Object.defineProperty=exposePageApi;\n          document.addEventListener('DOMContentLoaded',onDocumentReady,{once:true});\n        })()"

        /**
         * Defines a global Iterator when the engine lacks one. It also records the caret on a
         * single trusted touch tap in the ask input and restores it if a later click handler moved
         * it.
         */
        private const val ITERATOR_SCRIPT = "\n            ;(() => {\n              if (window !== window.top || typeof window.Iterator !== 'undefined') return;\n              const iteratorPrototype = Object.getPrototypeOf(Object.getPrototypeOf([][Symbol.iterator]()));\n              function Iterator() {\n                if (!new.target || new.target === Iterator) throw new TypeError('Iterator is abstract');\n              }\n              Iterator.prototype = iteratorPrototype;\n              Object.defineProperty(window, 'Iterator', {value: Iterator, configurable: true, writable: true});\n            })();\n        \n            ;(() => {\n              if (window !== window.top) return;\n              const carets = new WeakMap();\n              document.addEventListener('click', event => {\n                if (!event.isTrusted || event.pointerType !== 'touch' || event.detail !== 1) return;\n                const target = event.target;\n                if (!(target instanceof Element) || target.closest('a, button, [contenteditable=\"false\"]')) return;\n                const editor = target.closest('[data-brironex-ui-key=\"placeholder.ask-something\"] .brironex-input-area.ProseMirror[contenteditable=\"true\"]');\n                const selection = window.getSelection();\n                if (!editor || !selection?.isCollapsed) return;\n                const node = selection.anchorNode;\n                if (node?.nodeType !== Node.TEXT_NODE || !editor.contains(node)) return;\n                carets.set(event, {editor, node, offset: selection.anchorOffset, text: node.nodeValue});\n              }, true);\n              document.addEventListener('click', event => {\n                const caret = carets.get(event);\n                if (!caret || event.defaultPrevented) return;\n                const {editor, node, offset, text} = caret;\n                const selection = window.getSelection();\n                if (document.activeElement !== editor || !selection?.isCollapsed ||\n                    !editor.contains(selection.anchorNode) || !editor.contains(node) || node.nodeValue !== text) return;\n                if (selection.anchorNode !== node || selection.anchorOffset !== offset) selection.collapse(node, offset);\n              });\n            })();\n        "

        /**
         * Posts one diagnostic for the first same-origin /api/brironex/session response and one for
         * the first script resource, then stops observing.
         */
        private const val PERFORMANCE_SCRIPT = "\n            ;(() => {\n              if (window !== window.top || typeof PerformanceObserver !== 'function') return;\n              let sawSession = false;\n              let sawScript = false;\n              const observer = new PerformanceObserver(list => {\n                for (const entry of list.getEntries()) {\n                  const resource = new URL(entry.name);\n                  if (resource.origin !== location.origin) continue;\n                  if (!sawSession && resource.pathname === '/api/brironex/session') {\n                    sawSession = true;\n                    window.brironexHost.post({type:'embedded-chat-diagnostic', stage:'session_response',\n                      status:entry.responseStatus || 0});\n                  }\n                  if (!sawScript && (entry.initiatorType === 'script' || entry.initiatorType === 'link') &&\n                      /\\.m?js\$/.test(resource.pathname)) {\n                    sawScript = true;\n                    window.brironexHost.post({type:'embedded-chat-diagnostic', stage:'script_response'});\n                  }\n                }\n                if (sawSession && sawScript) observer.disconnect();\n              });\n              observer.observe({type:'resource', buffered:true});\n            })();\n        "
    }
}
