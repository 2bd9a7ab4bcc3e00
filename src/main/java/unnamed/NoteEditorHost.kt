/*
 * Hosts one page of the web editor in a WebView for an activity or fragment. It builds the root
 * view and the WebView, chooses the page URL from the intent's extras, and attaches a NativeBridge
 * as the page's JS interface; the enterprise remote desktop viewer uses a web message channel
 * instead. Native state reaches the page through sendNativeMessage, which loads a javascript: URL
 * that calls window._handleMessageFromNative, and page scripts answer through ValueCallbacks such
 * as BackResultCallback and JsResultCallback. A file viewer (noteEditor) or a presentation viewer
 * (presentationView) can be laid over the page, and each open or close updates SessionState and
 * the main activity's modal flag through updateWebModal. createRootView must run first, because it
 * inflates binding and calls setupWebView, which sets webView and nativeBridge; while parked, most
 * lifecycle calls do nothing until restoreParkedSession builds a new WebView.
 */
package unnamed

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.sync.CaptureUploadSaved
import ai.brironex.data.sync.NoteSyncService
import ai.brironex.databinding.ActivityNoteEditorBinding
import ai.brironex.ui.editor.NativeBridge
import ai.brironex.ui.editor.NoteEditorActivity
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.webkit.ScriptHandler
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import unnamed.ObjectUtils.webViewContext

/**
 * Wraps the activity as its Context and takes its lifecycle from hostOwner, so lifecycleScope here
 * is the owner's scope and ends with it. The constructor registers captureLauncher through
 * resultCaller. The Activity Result API accepts registrations only before the caller is started,
 * so the host must be created early in its owner's setup.
 */
class NoteEditorHost(
    @JvmField val activity: HostActivity,
    @JvmField val intent: Intent,
    val hostOwner: LifecycleOwner,
    val resultCaller: ActivityResultCaller,
    val nativeTabs: Boolean,
    val onBackCallback: () -> Unit,
) : ContextWrapper(activity), LifecycleOwner by hostOwner {

    /**
     * Both flags are cleared together with parked in restoreParkedSession.
     */
    var restoreNeeded = false
    var navigationPending = false
    /**
     * While set, isInteractive is false, pauseSession and refreshPage do nothing, and
     * releaseResources stops after the file cleanup and only marks the host destroyed.
     * restoreParkedSession clears it once the host is resumed and still alive.
     */
    @JvmField var parked = false
    /**
     * Bottom padding in pixels for the viewers over the page, kept clear of the floating
     * navigation. Only updateNavigationInsets changes it.
     */
    var bottomInsetPx = 0
    /**
     * Together with the activity's own destroyed state, this makes isDestroyedOrFinishing true.
     * releaseResources sets it for a parked host.
     */
    @JvmField var destroyed = false
    /**
     * Set by resumeSession and cleared by pauseSession. It gates isInteractive, updateWebModal,
     * updateNavigationInsets and showNativeAnchor.
     */
    var resumed = false
    /**
     * The file viewer shown over the page. openFileViewer sets it and closeFileViewer clears it,
     * so only one is held at a time.
     */
    var noteEditor: ThumbnailRenderer? = null
    /**
     * The presentation or text-file viewer over the page. openPresentation sets it and
     * closePresentation clears it.
     */
    var presentationView: PageOverlayView? = null
    /**
     * A plain View made on the first showNativeAnchor call and reused after that; AnchorTask
     * checks that it is still this view.
     */
    var inlineView: View? = null
    lateinit var binding: ActivityNoteEditorBinding
    lateinit var browserChromeClient: FileChooserClient
    lateinit var webView: WebView
    lateinit var nativeBridge: NativeBridge
    /**
     * A runnable that may sit on mainHandler; cancelHideOverlay removes it from the queue and
     * forgets it.
     */
    var hideOverlayTask: NoteEditorActionTask? = null
    /**
     * The status bar height in dp, written by onApplyWindowInsets. For example, a 72 px bar at
     * density 3 gives 24, which becomes the page's --brironex-safe-area-top.
     */
    var safeAreaDp = 0f
    /**
     * The page's pending file chooser callback. It is answered once, with files or with null, and
     * cleared before or at that answer so it is never answered twice.
     */
    @JvmField var fileCallback: ValueCallback<Array<Uri>>? = null
    @JvmField var lastFileLabel: String? = null
    @JvmField var lastUrl: String? = null
    @JvmField var keyboardOpen = false
    /**
     * Cancelled by releaseResources.
     */
    @JvmField var filePicker: Job? = null

    /** A workspace session to open and a card to locate, held until the page reports it is ready (NativeBridge.onWebContentReady). */
    val pendingScript = SessionOpener(this)
    val pendingMessage = CardLocator(this)

    /** Set when the page has finished loading (EditorWebViewClient.onPageFinished). */
    var loaded = false

    /** A page (re)starts loading or its renderer is gone: it has to report ready again. */
    fun resetState() {
        // isReady reads only pendingScript.ready, so after a reset no upload summary goes to the
        // page until it reports ready again.
        pendingScript.ready = false
        pendingMessage.ready = false
    }

    /** Drops what was held for the page that is gone. */
    fun clearPending() {
        pendingScript.pending = null
        pendingMessage.pending = null
    }

    @Volatile
    var remoteDesktopOrigin: String? = null
    /**
     * setupWebView sets this for the remote-desktop page: true when the viewer scripts, or the
     * enterprise message channel, were installed.
     */
    var remoteScriptsReady = false

    /** Set once the page view is logged, and once the page's load is retried. */
    @JvmField var pageViewLogged = false
    @JvmField var reloadAttempted = false
    /**
     * Pixels. getKeyboardState converts it to dp for the page.
     */
    @JvmField var keyboardHeight = 0
    @JvmField var isKeyboardVisible = false

    val hostActivity: HostActivity get() = activity
    /**
     * Null when the activity is not a BaseActivity. In that case workspaceState comes from
     * InstanceCache's default request, and isWorkspaceActive compares settings against that
     * request.
     */
    val workspaceHost = activity as? BaseActivity
    val workspaceState: ImportSession =
        workspaceHost?.workspace ?: InstanceCache.getOrCreate(activity, InstanceCache.defaultRequest())

    /**
     * Shows navigation only for a plain page: no chat flag, a route other than editor,
     * remote-desktop or upload-followup, no library, artifact or recording extra, and no
     * hosted_view. For example, route "knowledge" with no other extras shows navigation, so
     * defaultHidesNavigation is false. Lazy, so the intent is read on first use.
     */
    val sessionStateHolder: SessionState by lazy {
        SessionState(
            !intent.getBooleanExtra("extra_chat", false) &&
                intent.getStringExtra("extra_entry_route") != "editor" &&
                intent.getStringExtra("extra_entry_route") != "remote-desktop" &&
                intent.getStringExtra("extra_entry_route") != "upload-followup" &&
                !intent.hasExtra("extra_library") &&
                !intent.hasExtra("extra_artifact") &&
                !intent.hasExtra("extra_recording") &&
                intent.getStringExtra("hosted_view") == null
        )
    }
    /**
     * saveAs on this helper backs the save actions of both the presentation and the file viewer.
     */
    @JvmField val fileChooserHelper = FileExporter(activity = activity, caller = resultCaller)
    val mediaController = RecordingPlayer(this)

    /**
     * Posts the delayed release task and hides the loading overlay.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Files deleted only in releaseResources. releaseCaptureFiles moves the capture the page
     * received into this list, so that file lives until then.
     */
    val tempFiles = ArrayList<File>()
    /**
     * Maps each camera output uri to its temp file. Insertion order is kept, so onActivityResult
     * takes the earliest capture file that has bytes.
     */
    val captureFiles = LinkedHashMap<Uri, File>()
    /**
     * Camera and chooser results arrive in DispatchInsets.onActivityResult.
     */
    @JvmField val captureLauncher: ActivityResultLauncher<Intent> =
        resultCaller.registerForActivityResult(FileChooserContract(6), DispatchInsets(this))

    /**
     * Empty when the extra is absent. pauseSession then skips note sync, and navigateBack compares
     * the history root against it.
     */
    val noteId: String by lazy { intent.getStringExtra("extra_note_id").orEmpty() }

    /**
     * Falls back to "chat" when the chat flag is set and to "coremio" otherwise. For example, no
     * route with extra_chat true gives "chat"; a route "settings" wins over the flag.
     */
    val pageName: String by lazy {
        intent.getStringExtra("extra_entry_route").orEmpty().ifEmpty { if (intent.getBooleanExtra("extra_chat", false)) "chat" else "coremio" }
    }

    /**
     * A Bundle extra wins. Otherwise each key of the extra_json object becomes a string entry, and
     * JSON that fails to parse gives null. setupWebView copies these entries into the
     * upload-followup URL's query.
     */
    val extrasHolder: Bundle? by lazy {
        intent.getBundleExtra("upload_followup_query") ?: intent.getStringExtra("extra_json")?.let { json ->
            runCatching {
                val jsonObject = JSONObject(json)
                val b = Bundle()
                jsonObject.keys().forEach { b.putString(it, jsonObject.getString(it)) }; b
            }.getOrNull()
        }
    }

    /**
     * Handles of the document-start scripts, removed and replaced by updateRemoteViewerScripts.
     */
    var nativeScriptHandles: List<ScriptHandler> = emptyList()
    val navigationStack = ArrayList<String>()
    /**
     * Index into navigationStack of the note being shown; -1 means no note has been followed.
     */
    var navigationDepth = -1
    /**
     * The three last-sent values start at impossible values, so the first updateNavigationInsets
     * always sends the CSS variables.
     */
    var lastInsetPx = -1
    var lastFloatingRect = Rect()
    var lastWidthPx = -1

    val isDestroyedOrFinishing: Boolean
        get() = activity.isDestroyed || destroyed

    val isEnterpriseRemoteDesktop: Boolean
        get() = isRemoteDesktopPage && workspaceState.settings.enterprise

    val isRemoteDesktopPage: Boolean
        get() = pageName == "remote-desktop"

    /** Desktop library items and artifacts open read-only. */
    fun hasSourceExtra() = intent.hasExtra("extra_library") || intent.hasExtra("extra_artifact")

    val isStandaloneContent: Boolean
        get() = intent.hasExtra("extra_library") || intent.hasExtra("extra_artifact") ||
            intent.hasExtra("extra_recording")

    val isUploadFollowupPage: Boolean
        get() = pageName == "upload-followup"

    val isOfficePage: Boolean
        get() = isKnowledgePage || pageName == "workspace"

    val isKnowledgePage: Boolean
        get() = pageName == "knowledge" || pageName == "knowledge-detail"

    fun handleBack() {
        // The order decides who consumes back: a hosted workbook first, then a presentation, then
        // a file viewer, and only then the page itself. Each early return keeps the layers below
        // from also going back.
        if (nativeBridge.closeHostedWorkbook()) return
        presentationView?.let {
            // The presentation viewer handles back itself, and nothing below runs.
            it.dataSource.invoke()
            return
        }
        noteEditor?.let {
            it.goBack()
            return
        }
        if (pageName == "hosted-page") {
            onBackCallback()
            return
        }
        if (isRemoteDesktopPage) {
            navigateBack()
            return
        }
        if (intent.getBooleanExtra("new_note", false)) {
            // The page's own back button handles it. No result is read, so the host never
            // navigates here on its own.
            webView.evaluateJavascript("document.querySelector('[data-note-action=back]')?.click()", null)
            return
        }
        if (isUploadFollowupPage) {
            // The page answers true when it went back itself. Any other answer makes
            // BackResultCallback call navigateBack.
            webView.evaluateJavascript("Boolean(window.brironexUploadFollowupBack?.())", BackResultCallback(this, 2))
            return
        }
        when (pageName) {
            "knowledge", "knowledge-detail" ->
                webView.evaluateJavascript("Boolean(window.brironexKnowledgeBack?.())", BackResultCallback(this, 3))

            "settings" ->
                webView.evaluateJavascript("Boolean(window.brironexSettingsBack?.())", BackResultCallback(this, 4))

            "connectors" ->
                webView.evaluateJavascript("Boolean(window.brironexConnectorsBack?.())", BackResultCallback(this, 5))

            "workspace" ->
                webView.evaluateJavascript(
                    "(() => {\n    if (window.brironexWorkspaceResourceBack?.()) return true;\n    if (location.hash === '#/workspace' || location.hash === '#/workspace/') return false;\n    history.back();\n    return true;\n})()",
                    BackResultCallback(this, 0),
                )

            else -> navigateBack()
        }
    }

    fun hideLoadingOverlay() {
        // A pending hide task is dropped first, so an earlier scheduled hide cannot run after this
        // fade.
        cancelHideOverlay()
        if (binding.loadingOverlay.visibility == View.VISIBLE) {
            binding.loadingOverlay.animate().cancel()
            // Fades out over 180 ms and runs the end task only when the overlay is visible; a
            // hidden overlay is left alone.
            binding.loadingOverlay.animate().alpha(0f).setDuration(180L)
                .withEndAction(NoteEditorActionTask(this, 0)).start()
        }
    }

    suspend fun isOfficeOriginalRequested(requestId: String): Boolean {
        // The check is made before and after the script call, because the host may pause or close
        // while waiting for the page's answer.
        if (!isOfficePage || !isInteractive()) return false
        // JsResultCallback turns a "null" answer into null, so a page with no open request never
        // equals requestId.
        val current = suspendCancellableCoroutine<String?> { continuation ->
            webView.evaluateJavascript("window.brironexOfficeOriginalRequest?.() ?? null", JsResultCallback(continuation, 0))
        }
        return current == requestId && isInteractive()
    }

    /**
     * Every viewer-opening path checks this, and is false while paused, parked, finishing or
     * destroyed.
     */
    fun isInteractive() = resumed && !isDestroyedOrFinishing && !parked

    /** A knowledge PDF can be shown while the file viewer may open and the device has the PDF viewer. */
    fun canPresentPdf() = canShowFileActions() && ColumnIndex.isPdfSupported()

    /** Whether the page that asked for a knowledge PDF still shows the workspace it was asked in. */
    suspend fun knowledgePdfRequest(workspaceId: String, @Suppress("UNUSED_PARAMETER") previewId: String): Boolean =
        isInteractive() && workspaceId == SecureStorage.getWorkspaceId()

    /** Shows an exported knowledge PDF in the file viewer; its export folder goes when the viewer closes. */
    suspend fun presentKnowledgePdf(
        file: File,
        folder: File,
        @Suppress("UNUSED_PARAMETER") shareUrl: String?,
        page: Int?,
        load: suspend () -> Boolean,
        @Suppress("UNUSED_PARAMETER") onPage: (Int) -> Unit,
        originalFile: File?,
        extraAction: (() -> Unit)?,
    ): Boolean = openFileViewer(file, null, null, page, load, { folder.deleteRecursively() }, originalFile, extraAction)

    /** The page last shown of each knowledge PDF, by preview id. */
    val knowledgePdfPages = HashMap<String, Int>()

    fun saveDrawingPage(previewId: String, page: Int) {
        // The last page shown of a knowledge PDF, kept per preview id and replaced on each call.
        knowledgePdfPages[previewId] = page
    }

    /** Word previews are PDFs shown in the in-app PDF viewer, so they need its support. */
    fun isWordPreviewEnabled() = ColumnIndex.isPdfSupported()

    /** Opens a chat artifact that the page names (session, message, artifact and title) read-only, in the note editor. */
    fun openChatArtifact(payload: JSONObject) = nativeBridge.callOpenNoteEditor(payload)

    /**
     * True only when no file viewer and no presentation covers the page.
     */
    fun isIdleInteractive() = isInteractive() && noteEditor == null && presentationView == null

    fun canShowFileActions() =
        ColumnIndex.isNativeViewerEnabled() && isInteractive() && noteEditor == null && presentationView == null

    /**
     * All of these must hold: the upload-followup route, resumed, alive, not parked, the workspace
     * still current, and the WebView still on the bundled upload-followup URL
     * (isUploadFollowupUri).
     */
    fun isUploadFollowupActive() =
        isUploadFollowupPage &&
                resumed &&
                !isDestroyedOrFinishing &&
                !parked &&
                isWorkspaceActive() &&
                isUploadFollowupUri(webView.url?.toUri())

    /** The page has reported that it is ready and the host is still alive. */
    fun isReady() = pendingScript.ready && !isDestroyedOrFinishing

    /**
     * The upload queue's counts for the page. Summaries are dropped once another workspace is
     * current or the page is not ready.
     */
    fun updateUploadSummary(summary: Map<String, Int>) {
        // Readiness first: the bridge's constructor already collects the first summary, before nativeBridge is set.
        if (!isReady() || SecureStorage.getWorkspaceId() != nativeBridge.account) return
        // Each map entry becomes a numeric property of the payload object.
        val payload = JSONObject(summary)
        sendNativeMessage("onMobileUploadQueueChanged", payload.toString())
    }

    /**
     * Workspace and page readiness are checked both before and after the suspending summary
     * load, so the event goes out only for an account that is still current. The bridge's summary
     * JSON gets an extra saved object carrying desktop_id and folder_id, so the listener learns
     * which capture was just stored.
     */
    suspend fun updateUploadTargets(saved: CaptureUploadSaved) {
        val bridge = nativeBridge
        // Checked before the load, so no summary is fetched for an account that is no longer
        // current.
        if (SecureStorage.getWorkspaceId() != saved.account || !isReady()) return
        val service = bridge.captureSyncService()
        val summary = service.captureUploadSummary(saved.account)
        // The workspace may have changed while the summary was loading.
        if (SecureStorage.getWorkspaceId() != saved.account || !isReady()) return
        // Takes the bridge's summary JSON and adds a saved object carrying desktop_id and
        // folder_id.
        val payload = JSONObject(bridge.mobileUploadSummary(summary))
            .put("saved", JSONObject().put("desktop_id", saved.desktopId).put("folder_id", saved.folderId))
        sendNativeMessage("onMobileUploadQueueChanged", payload.toString())
    }

    /** The upload queue's counts for the page's getMobileUploadQueueSummary. */
    suspend fun mobileUploadQueueSummary(): String {
        val bridge = nativeBridge
        // With no account the page gets a failure with code 403 instead of counts.
        val account = bridge.account ?: return bridge.failed("No active account", 403)
        return bridge.success(bridge.mobileUploadSummary(bridge.captureSyncService().captureUploadSummary(account)))
    }

    /** The account's desktops for the page's getRemoteAccessDesktops, through the bridge's desktop client. */
    suspend fun getRemoteAccessDesktops(request: JSONObject): String {
        val bridge = nativeBridge
        val client = bridge.remoteAccess.gatewayClient() ?: return bridge.failed("Account changed", 401)
        return try {
            bridge.success(client.listDesktops(client.accountId.orEmpty()))
        } catch (error: Exception) {
            // A coroutine's cancellation exception is of this type, so a cancelled call is
            // rethrown and never sent to the page as a desktop error.
            if (error is java.util.concurrent.CancellationException) throw error
            client.errorReply(error, request.optString("bound_desktop_id"))
        }
    }

    /** The page's desktopRequest: one call to a desktop through the bridge's desktop client. */
    suspend fun desktopRequest(request: JSONObject): String =
        nativeBridge.remoteAccess.gatewayClient()?.handleDesktopRequest(request) ?: nativeBridge.failed("Account changed", 401)

    /**
     * The workspace card layout ("rows" or "compact") for the settings and workspace pages. A null
     * layout skips saving and only reads the current layout; a non-null value is committed
     * synchronously, and if commit returns false the reply is a failure with code 500 without
     * reading back.
     */
    fun workspaceCardLayout(layout: String?): String {
        // Stored under workspace.cardLayout in app_settings.
        val sharedPreferences = applicationContext.getSharedPreferences("app_settings", 0)
        // commit writes synchronously and returns false on a failed write; that failure is
        // reported and nothing is read back.
        if (layout != null && !sharedPreferences.edit().putString("workspace.cardLayout", layout).commit()) {
            return nativeBridge.failed("Unable to save card layout", 500)
        }
        // Only the stored value "compact" is kept; any other value, or no value at all, is
        // reported as "rows".
        val stored = if (sharedPreferences.getString("workspace.cardLayout", null) != "compact") "rows" else "compact"
        return nativeBridge.success(JSONObject().put("layout", stored))
    }

    fun isWorkspaceActive(): Boolean {
        // A BaseActivity decides whether its workspace is current. Otherwise the cached state
        // counts as active only while its settings equal the default request.
        workspaceHost?.let { return it.isWorkspaceCurrent() }
        return workspaceState.settings == InstanceCache.defaultRequest()
    }

    fun notifyLanguageChanged() =
        sendNativeMessage("onAppLanguageChange", AndroidUtils.buildLanguageJson(this).toString())

    @Throws(JSONException::class)
    fun dispatchBackRequest(requestId: String?, responseMethod: String) {
        // closeFileViewer runs first. The page hears "back" only when a viewer was actually closed
        // and a requestId was given; otherwise nothing is sent.
        if (closeFileViewer() && requestId != null) {
            sendNativeMessage(
                responseMethod,
                JSONObject()
                    .put("requestId", requestId)
                    .put("action", "back")
                    .toString(),
            )
        }
    }

    /**
     * Sends the height in dp and the visibility from getKeyboardState.
     */
    fun notifyKeyboardChanged() = sendNativeMessage("onKeyboardChange", JSONObject(getKeyboardState()).toString())

    fun releaseResources() {
        // Closes viewers and native UI first, before the WebView's bridge is torn down, so their
        // close handlers can still reach the page.
        noteEditor?.onClose?.invoke()
        closePresentation()
        (activity as? MainActivity)?.setWebModal(this, false)
        mediaController.apply { disposed = true; release() }
        cancelHideOverlay()
        // The WebView's file chooser contract needs every callback answered; null tells the page
        // that no files were picked.
        fileCallback?.onReceiveValue(null)
        fileCallback = null
        filePicker?.cancel()
        // A null active uri deletes every capture file.
        releaseCaptureFiles(null)
        tempFiles.forEach { it.delete() }
        tempFiles.clear()
        // A parked host keeps its scripts and bridge untouched and is only marked destroyed.
        if (parked) {
            destroyed = true; return
        }
        // Null removes the viewer scripts and clears remoteDesktopOrigin.
        updateRemoteViewerScripts(null)
        nativeBridge.destroy()
        if (isRemoteDesktopPage) RemoteDesktopUtils.clearLocalCookies()
        // The final cleanup runs 3 seconds later on the main handler.
        mainHandler.postDelayed(NoteEditorActionTask(this, 1), 3000L)
    }

    fun pauseSession() {
        // Cleared before the parked check, so a parked host also stops counting as interactive.
        resumed = false
        if (parked) return
        updateWebModal()
        nativeBridge.setVisible(false)
        if (isEnterpriseRemoteDesktop) nativeBridge.pauseEnterpriseViewer()
        if (!isRemoteDesktopPage) sendNativeMessage("onPageLeave", null)
        // A player still preparing is released outright; a playing one is only paused.
        if (mediaController.preparing) {
            mediaController.release()
        } else mediaController.player?.takeIf { it.isPlaying }?.pause()
        nativeBridge.pause()
        webView.onPause()
        // A dirty note is scheduled for sync only while its workspace is still current.
        if (noteId.isNotEmpty() && isWorkspaceActive())
            NoteSyncService.getInstanceOrNull()?.scheduleNoteIfDirty(noteId)
    }

    fun resumeSession() {
        resumed = true
        // Comes first, so a parked host gets its new WebView and bridge before onResume,
        // visibility and the page events below.
        restoreParkedSession()
        updateWebModal()
        webView.onResume()
        nativeBridge.setVisible(true)
        if (!isRemoteDesktopPage) sendNativeMessage("onPageEnter", null)
        // The app language is resent on each resume, so a change made elsewhere reaches the page.
        notifyLanguageChanged()
        // Remote-desktop pages get no onPageEnter; their viewer is told through the bridge
        // instead.
        if (isRemoteDesktopPage) nativeBridge.desktopViewerResumed()
    }

    /** Loads the page again, while the host still shows it. */
    fun refreshPage() {
        if (!isDestroyedOrFinishing && !parked) webView.reload()
    }

    fun loadNoteById(id: String) {
        // The id is wrapped in quotes to make it a JSON string. sendNativeMessage parses it back,
        // so for id abc the page's data is ["abc"].
        sendNativeMessage("loadNoteById", "\"" + id + "\"")
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun openPresentation(
        file: File,
        presentation: Pair<String, String>?,
        sourceId: String?,
        onExport: () -> Unit,
        onDismiss: () -> Unit,
        position: MaterialLocation?,
    ) {
        // The fourth argument closes the viewer, and onDismiss runs only when a viewer was
        // actually removed.
        val viewer = PageOverlayView(
            activity,
            file.name,
            HostStringAction(this, sourceId, 0),
            // The action runs only when closePresentation reports true.
            { if (closePresentation()) onDismiss() },
            onExport,
            // The file's own name becomes the suggested name of the document to create.
            { fileChooserHelper.saveAs(file, file.name, false) },
            position,
        )
        presentationView = viewer
        // Top padding follows topInset and bottom padding follows the navigation inset, so the
        // viewer clears both bars.
        viewer.setPadding(0, topInset(), 0, bottomInsetPx)
        binding.webContainer.addView(
            viewer,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),
        )
        // Marks an overlay as shown, which makes updateWebModal report modal when navigation is
        // not kept in details.
        sessionStateHolder.overlayShown = true
        updateWebModal()
        val view = viewer.webView
        // Without a presentation pair the file is shown as plain text by the bundled text reader
        // page.
        if (presentation == null) {
            view.settings.apply {
                javaScriptEnabled = true
                useWideViewPort = true
                builtInZoomControls = true
                displayZoomControls = false
                allowFileAccess = false
                allowContentAccess = false
            }
            view.settings.domStorageEnabled = true
            // Throws IllegalStateException when the name has no readable extension, before
            // anything is loaded.
            val readerType = checkNotNull(TextFileReader.readableExtension(file.name))
            // A fresh random name on the presentation origin for each open. The message listener
            // below accepts only that origin.
            val url = "https://presentation.brironex.invalid/" + UUID.randomUUID() + "." + file.extension
            val startedAt = SystemClock.elapsedRealtime()
            // Shared by the message listener and the timeout task, so the timeout can tell whether
            // the reader reported back.
            val loaded = BooleanHolder()
            WebViewCompat.addWebMessageListener(
                view,
                "mobileTextFile",
                setOf("https://presentation.brironex.invalid"),
                TextFileMessageListener(viewer, loaded, readerType, startedAt, url),
            )
            view.webViewClient = BrironexPresentationClient(viewer, url, file, 1)
            view.loadUrl("https://presentation.brironex.invalid/text-file-reader.html")
            // Gives up on the text reader if it has not reported back in time
            view.postDelayed(EditorViewTask(loaded, 7, viewer), 12000L)
            return
        }
        // The pair is the page URL and its content, which are served through
        // BrironexPresentationClient.
        val (pageUrl, pageContent) = presentation
        view.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            allowFileAccess = false
            allowContentAccess = false
        }
        // The presentation page reports through mobilePresentation, and only from the presentation
        // origin.
        WebViewCompat.addWebMessageListener(
            view,
            "mobilePresentation",
            setOf("https://presentation.brironex.invalid"),
            MessageListenerAdapter(viewer, 14),
        )
        view.webViewClient = BrironexPresentationClient(viewer, pageUrl, pageContent, 0)
        view.loadUrl("https://presentation.brironex.invalid/index.html")
    }

    suspend fun openFileViewer(
        file: File,
        previewFile: File?,
        mimeType: String?,
        initialPage: Int?,
        load: suspend () -> Boolean,
        onClosed: () -> Unit,
        originalFile: File?,
        extraAction: (() -> Unit)?,
    ): Boolean {
        // Returns false without adding anything when the native viewer is off, the host is not
        // interactive, or another viewer is open.
        if (!canShowFileActions()) return false
        // As a failed presentation view does, the viewer closes first and then tells its caller.
        val onClose = { if (closeFileViewer()) onClosed() }
        val title = originalFile?.name ?: file.name
        val viewer = ThumbnailRenderer(
            activity, file, ContentSource.KNOWLEDGE, onClose, mimeType, previewFile, initialPage, title,
        )
        // Save and share actions appear only when both the original file and a share action are
        // given; save uses the viewer's own file and name.
        if (originalFile != null && extraAction != null) {
            viewer.setFileActions(
                listOf(
                    FileAction(R.drawable.ic_action_save, getString(R.string.file_action_save)) { fileChooserHelper.saveAs(viewer.file, viewer.fileName, false) },
                    FileAction(R.drawable.ic_action_share, getString(R.string.file_action_share), extraAction),
                )
            )
        }
        // The viewer is added invisible and becomes visible only after it has prepared and loaded.
        viewer.visibility = View.INVISIBLE
        noteEditor = viewer
        val top = topInset()
        viewer.animateInsets = false
        viewer.applyInsets(0, top, 0, bottomInsetPx)
        binding.webContainer.addView(
            viewer,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),
        )
        var shown = false
        try {
            // A fragment host uses its child fragment manager; otherwise the activity's manager is
            // used.
            val fragmentManager = (hostOwner as? Fragment)?.childFragmentManager ?: activity.supportFragmentManager
            // Each step must pass in order. If the host paused, or another call replaced
            // noteEditor during the suspending load, the viewer is not shown.
            if (viewer.prepare(fragmentManager) && load() && isInteractive() && noteEditor === viewer) {
                viewer.visibility = View.VISIBLE
                sessionStateHolder.overlayShown = true
                updateWebModal()
                shown = true
                viewer.onShown()
                return true
            }
            return false
        } finally {
            // Any failure, exception or cancellation removes the viewer added above, but only
            // while it is still the current one.
            if (!shown && noteEditor === viewer) closeFileViewer()
        }
    }

    suspend fun openKnowledgeFile(
        file: File,
        originalFile: File?,
        sourceId: String?,
        position: MaterialLocation?,
        load: suspend () -> Boolean,
        extraAction: (() -> Unit)?,
    ): Boolean {
        val opened = openFileViewer(
            file, null, null, position?.page, load, HostStringAction(this, sourceId, 3), originalFile, extraAction,
        )
        // A position whose page is null still opens the file, at its start, and a page-not-found
        // toast tells the user.
        if (opened && position != null && position.page == null) {
            ToastUtils.showToast(activity, null, getString(R.string.page_not_found))
        }
        return opened
    }

    fun updateNavigationInsets(force: Boolean) {
        // Only pages with floating navigation, only while resumed, and never after destroy or
        // while parked.
        if (!usesFloatingNavigation() || !resumed || destroyed || parked) return
        val main = activity as? MainActivity ?: return
        // The floating inset minus the root's own bottom padding, not below 0. For example, 300 px
        // minus 100 px padding gives 200 px.
        val inset = (main.floatingNavigationInset() - binding.root.paddingBottom).coerceAtLeast(0)
        val frame = main.floatingNavigationFrame(webView)
        // Native viewers are re-padded only when the pixel inset changed.
        if (inset != bottomInsetPx) {
            bottomInsetPx = inset
            noteEditor?.let { viewer ->
                val top = topInset()
                viewer.animateInsets = false
                viewer.applyInsets(0, top, 0, bottomInsetPx)
            }
            presentationView?.setPadding(0, topInset(), 0, inset)
            nativeBridge.updateHostedWorkbookInsets()
        }
        // The CSS variables are resent when forced, or when the inset, the navigation frame or the
        // WebView width changed since the last send.
        if (force || inset != lastInsetPx || frame != lastFloatingRect || webView.width != lastWidthPx) {
            lastInsetPx = inset
            lastFloatingRect = frame
            lastWidthPx = webView.width
            val density = resources.displayMetrics.density
            // With no frame the right inset defaults to 16 dp. Otherwise it is the gap from the
            // frame's right edge to the WebView's edge; for example, width 1080, frame.right 1000
            // and density 2.5 give 32 dp.
            val rightInset = if (frame.isEmpty) 16f else (webView.width - frame.right).coerceAtLeast(0) / density
            val bottomInset = if (frame.isEmpty) 0f else (webView.height - frame.bottom).coerceAtLeast(0) / density
            webView.evaluateJavascript(
                """
            document.documentElement?.style.setProperty('--brironex-navigation-inset', '${inset / density}px');
            document.documentElement?.style.setProperty('--brironex-navigation-right', '${rightInset}px');
            document.documentElement?.style.setProperty('--brironex-navigation-bottom', '${bottomInset}px');
            document.documentElement?.style.setProperty('--brironex-navigation-height', '${frame.height() / density}px');
        """.trimIndent(),
                null,
            )
        }
    }

    fun restoreParkedSession() {
        // Only a parked host that has been resumed and is still alive is rebuilt.
        if (parked && resumed && !isDestroyedOrFinishing) {
            parked = false
            restoreNeeded = false
            navigationPending = false
            val state = sessionStateHolder
            // Navigation hiding goes back to the page's default, and forced modal is dropped.
            state.hidesNavigation = state.defaultHidesNavigation
            state.forceModal = false
            updateWebModal()
            // Builds a new WebView and bridge and loads the page from scratch.
            setupWebView()
            nativeBridge.setVisible(true)
        }
    }

    /**
     * The posted block may run later, so callers must not rely on it having run on return.
     */
    fun runOnUi(block: () -> Unit) = activity.runOnUiThread { block() }

    /** The app's recorder: a recording's results are pending while its session records, pauses or is finalized. */
    val recordingSession: RecordingController get() = RecordingController.getOrCreateInstance(activity, lifecycleScope)

    fun updateRemoteViewerScripts(viewerUrl: String?) {
        // Only the enterprise remote desktop uses these scripts. Earlier handles are removed
        // first, so at most one pair is installed.
        if (!isEnterpriseRemoteDesktop) return
        nativeScriptHandles.forEach { it.remove() }
        nativeScriptHandles = emptyList()
        remoteDesktopOrigin = null
        if (viewerUrl == null) return
        // Document-start scripts need Android Q and WebView support; without them no scripts are
        // installed and the origin stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)
        ) return
        val viewer = URI(viewerUrl)
        // Throws IllegalArgumentException unless the URL is plain http on the loopback host with
        // an explicit port from 1 to 65535 and no user info. A URL without a port has port -1 and
        // fails.
        require(
            viewer.scheme == "http" && viewer.host == "127.0.0.1" &&
                viewer.port in 1..65535 && viewer.rawUserInfo == null
        )
        // For example, a viewer URL on port 8123 gives an origin with port 8123 that carries no
        // path.
        val origin = "http://127.0.0.1:${viewer.port}"
        val viewerScript = readAsset("web/editor/remote-desktop-mobile.js")
        val adapterScript = readAsset("web/editor/remote-desktop-adapter.js")
        val hostOrigin = JSONObject.quote("http://127.0.0.1")
        // The scripts act only inside a subframe of the viewer origin, never in the top page.
        val targetFrame = "window !== window.top && location.origin === ${JSONObject.quote(origin)}"
        // The viewer script runs at document start; the adapter waits for the load event, then
        // signals ready or posts its error to the parent.
        nativeScriptHandles = listOf(
            WebViewCompat.addDocumentStartJavaScript(
                webView,
                "(function(){if (!($targetFrame)) return; const brironexViewerHostOrigin = $hostOrigin;\n$viewerScript\n})();",
                setOf(origin),
            ),
            WebViewCompat.addDocumentStartJavaScript(
                webView,
                """
        (function(){
          if (!($targetFrame)) return;
          function initialize() {
            try {
              $adapterScript;
              window.dispatchEvent(new Event('brironex-desktop-ready'));
            } catch (error) {
              parent.postMessage({source:'brironex-desktop-viewer',type:'error',message:String(error)}, $hostOrigin);
            }
          }
          if (document.readyState === 'complete') setTimeout(initialize, 0);
          else window.addEventListener('load', function(){setTimeout(initialize, 0)}, {once:true});
        })();
    """.trimIndent(),
                setOf(origin),
            ),
        )
        // Set only after both scripts were added.
        remoteDesktopOrigin = origin
    }

    fun updateWebModal() {
        // Only the main activity shows the modal state.
        val main = activity as? MainActivity ?: return
        val modal = if (resumed) {
            val state = sessionStateHolder
            val keepsNavigation = main.getKeepsNavigationInDetails()
            val knowledge = isKnowledgePage
            // Forced modal always wins. With navigation kept in details, only a navigation-hiding
            // non-knowledge page is modal; otherwise hiding navigation or an open overlay makes it
            // modal. A paused host is never modal.
            state.forceModal || if (keepsNavigation) {
                state.hidesNavigation && !knowledge
            } else {
                state.hidesNavigation || state.overlayShown
            }
        } else {
            false
        }
        main.setWebModal(this, modal)
    }

    fun showNativeAnchor(bounds: JSONObject): Boolean {
        val main = activity as? MainActivity
        // Returns false, and shows nothing, when the host is not in the main activity, not
        // resumed, or destroyed.
        if (main == null || !resumed || destroyed) return false
        val anchor = inlineView ?: View(this).also {
            inlineView = it
            binding.webContainer.addView(it)
        }
        val density = resources.displayMetrics.density.toDouble()
        // Bounds arrive in CSS pixels and are scaled by density, clamped to at least 1 and at most
        // the WebView's size. For example, x 10, y 20, width 40, height 30 at density 3 give
        // margins 30 and 60 and a 120 by 90 view.
        val params = FrameLayout.LayoutParams(
            (bounds.getDouble("width") * density).toInt().coerceIn(1, webView.width.coerceAtLeast(1)),
            (bounds.getDouble("height") * density).toInt().coerceIn(1, webView.height.coerceAtLeast(1)),
        )
        params.leftMargin = (bounds.getDouble("x") * density).toInt().coerceIn(0, webView.width)
        params.topMargin = (bounds.getDouble("y") * density).toInt().coerceIn(0, webView.height)
        anchor.layoutParams = params
        // Posted, so the menu opens after the anchor is laid out at its new place.
        anchor.post(AnchorTask(this, main, anchor, 14))
        return true
    }

    /** EditorWebViewClient: a finished page is a new document, so it gets the safe area again. */
    fun finishLoading() = applySafeAreaTop()

    /** EditorWebViewClient: the remote-desktop page is the bundle served from the app's assets on 127.0.0.1. */
    fun isOfflineBundle() = isRemoteDesktopPage

    /** EditorWebViewClient: on a main-frame failure the overlay goes, so the WebView's error shows. */
    fun showLoadError() = hideLoadingOverlay()

    fun applySafeAreaTop() {
        // Only PAGE_NAMES pages read the safe-area variable; other pages are padded below the
        // status bar instead.
        if (pageName !in PAGE_NAMES) return
        webView.evaluateJavascript(
            "document.documentElement?.style.setProperty('--brironex-safe-area-top', '${safeAreaDp}px')",
            null,
        )
    }

    fun invokeBackCallback() {
        onBackCallback()
    }

    /** Shows the page's root again (the note the host opened on), after the bridge emptied the note history. */
    fun showRoot() = loadNoteById(noteId)

    /** The page that asks, as the bridge's page-source checks name it (the route). */
    fun currentSource() = pageName

    /** Only the workspace page names desktop folders, so only it may pick a capture target. */
    fun hasCaptureContext() = pageName == "workspace"

    /** The pages that show the mobile upload queue: workspace and knowledge. */
    fun supportsMobileUploads() = pageName == "workspace" || isKnowledgePage

    /** Personal accounts reach their desktop; an enterprise account only with remote access. */
    fun isRemoteAccessEnabled() = !workspaceState.settings.enterprise || hasEnterpriseRemoteAccess()

    /** The desktop access that scans the account's desktops when the bridge starts. */
    fun remoteScan() = BrironexApp.instance.remoteAccess

    /** The page's getUserInfo: the signed-in user's name, avatar and e-mail. */
    suspend fun getUserInfo(): String {
        // The user is read on the IO dispatcher. No user gives a failure with code 401.
        val user = withContext(Dispatchers.IO) { AuthRepository().currentUserInfo() }
            ?: return nativeBridge.failed("No active account", 401)
        return nativeBridge.success(
            JSONObject().put("displayName", user.displayName).put("avatarUrl", user.avatarUrl).put("email", user.email)
        )
    }

    /** The page's closeAuthSession: the sign-in this page opened ends as cancelled. */
    fun dismissAuthSession(callbackId: String) {
        val pending = BridgeRequests.current
        // Only a sign-in opened by this host's bridge is cancelled; the page's callback is
        // answered in every case.
        if (pending != null && pending.bridge === nativeBridge) pending.complete(JSONObject().put("status", "cancelled"))
        nativeBridge.callback(callbackId, nativeBridge.success(JSONObject()))
    }

    /**
     * The relay viewer's scripts for the remote desktop page, at document start: the viewer script,
     * then the adapter. False when the WebView cannot add document-start scripts.
     */
    fun installRemoteDesktopScripts(webView: WebView, viewerScript: String, adapterScript: String): Boolean {
        // The single script is allowed for all origins.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) return false
        nativeScriptHandles = listOf(
            WebViewCompat.addDocumentStartJavaScript(webView, "$viewerScript\n$adapterScript", setOf("*"))
        )
        return true
    }

    fun sendNativeMessage(method: String, data: String?) {
        val payload = JSONObject()
            .put("method", method)
            .put("callbackId", "")
            .put("data", JSONArray().apply { data?.let { put(runCatching { JSONTokener(it).nextValue() }.getOrDefault(it)) } }.toString())
            .toString()
            .replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25")
        // May be called from any thread; the WebView is touched only on the UI thread.
        runOnUi {
            webView.loadUrl("javascript:window._handleMessageFromNative && window._handleMessageFromNative(JSON.parse('$payload'))")
        }
    }

    fun cancelHideOverlay() {
        hideOverlayTask?.let { mainHandler.removeCallbacks(it) }
        hideOverlayTask = null
    }

    fun releaseCaptureFiles(activeUri: Uri?) {
        // Every capture file is deleted except the one behind activeUri, which moves to tempFiles.
        // For example, with two captures and the second delivered, the first is deleted and the
        // second kept.
        captureFiles.forEach { (uri, file) ->
            if (uri == activeUri) tempFiles += file else file.delete()
        }
        captureFiles.clear()
    }

    fun closeFileViewer(): Boolean {
        // Returns false when no viewer is open, and callers use that to decide whether anything
        // was closed.
        val viewer = noteEditor ?: return false
        noteEditor = null
        sessionStateHolder.overlayShown = false
        binding.webContainer.removeView(viewer)
        viewer.release()
        updateWebModal()
        return true
    }

    fun closePresentation(): Boolean {
        val viewer = presentationView ?: return false
        presentationView = null
        sessionStateHolder.overlayShown = false
        binding.webContainer.removeView(viewer)
        // Marked closing before its WebView is detached from its LinearLayout and destroyed, since
        // a WebView should leave its parent before destroy.
        viewer.isClosing = true
        val view = viewer.webView
        (view.parent as LinearLayout).removeView(view)
        view.destroy()
        updateWebModal()
        return true
    }

    fun createRootView(savedInstanceState: Bundle?): FrameLayout {
        // The export path comes from the saved state of an earlier instance.
        val exportedPath = savedInstanceState?.getString("recording_export")
        // Only restore exports that still live inside the app's own export cache
        mediaController.pendingExport = exportedPath?.let(::File)?.takeIf { file ->
            file.isFile && file.canonicalPath.startsWith(
                File(mediaController.host.cacheDir, "recording-exports").canonicalPath + File.separator
            )
        }
        binding = ActivityNoteEditorBinding.inflate(activity.layoutInflater)
        if (pageName == "knowledge-detail") {
            binding.webContainer.setBackgroundColor(-460038)
            binding.loadingOverlay.setBackgroundColor(-460038)
        } else if (isUploadFollowupPage) {
            binding.webContainer.setBackgroundColor(Color.TRANSPARENT)
            binding.loadingOverlay.setBackgroundColor(Color.TRANSPARENT)
        }
        // These pages start on the grouped launch background with no loading overlay.
        if (pageName == "connectors" || pageName == "settings") {
            val bg = activity.getColor(R.color.launch_bg_grouped)
            binding.root.setBackgroundColor(bg)
            binding.webContainer.setBackgroundColor(bg)
            binding.loadingOverlay.visibility = View.GONE
        }
        // Needs binding, so it must follow inflate. It also sets webView and nativeBridge, which
        // the inset listener below uses.
        setupWebView()
        binding.root.fitsSystemWindows = false
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, DispatchInsets(this))
        ViewCompat.requestApplyInsets(binding.root)
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(KeyboardVisibilityListener(this))
        if (isRemoteDesktopPage) {
            // Reads the enterprise config off the main path. A viewer URL is passed only when the
            // config is enabled, and updateRemoteViewerScripts returns unless the page is the
            // enterprise remote desktop.
            lifecycleScope.launch {
                val config = SecureStorage.getEnterpriseRemoteConfig()
                updateRemoteViewerScripts(config?.viewerUrl?.takeIf { config.isEnabled })
            }
        }
        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        // Each call makes a new WebView, as restoreParkedSession does, and replaces the webView
        // field.
        val webView = WebView(webViewContext(this))
        if (isUploadFollowupPage) webView.setBackgroundColor(Color.TRANSPARENT)
        if (pageName == "connectors" || pageName == "settings")
            webView.setBackgroundColor(activity.getColor(R.color.launch_bg_grouped))
        webView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        )
        this.webView = webView
        binding.webContainer.addView(webView)
        // The overlay goes back on top, so it covers the new page until hideLoadingOverlay fades
        // it.
        binding.loadingOverlay.bringToFront()
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            @Suppress("DEPRECATION")
            allowFileAccessFromFileURLs = true
            @Suppress("DEPRECATION")
            allowUniversalAccessFromFileURLs = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            cacheMode = WebSettings.LOAD_DEFAULT
        }
        // The remote-desktop page gets no file or content access and a desktop Safari user agent.
        if (isRemoteDesktopPage) {
            webView.settings.apply {
                allowFileAccess = false
                allowContentAccess = false
                @Suppress("DEPRECATION")
                allowFileAccessFromFileURLs = false
                @Suppress("DEPRECATION")
                allowUniversalAccessFromFileURLs = false
                userAgentString =
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 Version/17.0 Safari/605.1.15"
            }
            // Enterprise viewers refuse third-party cookies. Other remote desktops accept them,
            // start with local cookies cleared, and inject the relay scripts for all origins.
            if (isEnterpriseRemoteDesktop) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false)
            } else {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
                RemoteDesktopUtils.clearLocalCookies()
                remoteScriptsReady = try {
                    val viewerScript = readAsset("web/editor/remote-desktop-mobile.js")
                    val adapterScript = readAsset("web/editor/remote-desktop-adapter.js")
                    installRemoteDesktopScripts(webView, viewerScript, adapterScript)
                } catch (e: Exception) {
                    Logger.e(e, "remote_desktop_scripts_missing")
                    false
                }
                if (!remoteScriptsReady)
                    Logger.w("remote_desktop_scripts_unavailable")
            }
        }
        // Made after the WebView settings and before it is attached, so it exists before any page
        // code can call it.
        nativeBridge = NativeBridge(this)
        if (isEnterpriseRemoteDesktop) {
            // The enterprise viewer talks to native code through a web message channel instead of the JS interface
            remoteScriptsReady = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT) &&
                WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)
            ) {
                WebViewCompat.addWebMessageListener(
                    webView,
                    "brironexViewerNative",
                    setOf("http://127.0.0.1"),
                    MessageListenerAdapter(ViewerMessageHandler(this, 7), 19),
                )
                WebViewCompat.addDocumentStartJavaScript(
                    webView,
                    "(() => {\n  if (window !== window.top) return;\n  window._dsbridge = { call(method, raw) {\n    if (method.startsWith('_dsb.')) return '{}';\n    brironexViewerNative.postMessage(JSON.stringify({method, args: JSON.parse(raw)}));\n    if (method === 'onNavigate') return JSON.stringify({data:'{\"code\":200,\"status\":\"success\",\"data\":{}}'});\n    return '{}';\n  }};\n})();",
                    setOf("http://127.0.0.1"),
                )
                true
            } else {
                false
            }
        } else webView.addJavascriptInterface(nativeBridge, "_dsbridge")
        browserChromeClient = FileChooserClient(this)
        webView.webChromeClient = browserChromeClient
        webView.webViewClient = EditorWebViewClient(this, 1)
        // A hosted page loads no URL; the bridge shows it, and the loading overlay is hidden from
        // the start.
        if (pageName == "hosted-page") {
            binding.loadingOverlay.visibility = View.GONE
            nativeBridge.showHostedPage(
                intent.getStringExtra("hosted_device").orEmpty(),
                intent.getStringExtra("hosted_view").orEmpty(),
                intent.getStringExtra("hosted_id").orEmpty(),
            )
            return
        }

        val route = "/$pageName"
        val artifact = intent.getStringExtra("extra_artifact")
        val recording = intent.getStringExtra("extra_recording")
        // The first matching case wins. For example, an intent with both a recording and an
        // artifact loads the recording.
        val url = when {
            intent.hasExtra("extra_library") -> "file:///android_asset/web/editor/index.html"
                .toUri()
                .buildUpon()
                .appendQueryParameter("library", "1").apply {
                    intent.getStringExtra("library_source")
                        ?.let { appendQueryParameter("library_source", it) }
                }.build().toString()

            recording != null -> "file:///android_asset/web/editor/index.html"
                .toUri()
                .buildUpon()
                .appendQueryParameter("recording", recording)
                .appendQueryParameter("local_recording", "1").build().toString()

            artifact != null -> "file:///android_asset/web/editor/index.html"
                .toUri()
                .buildUpon()
                .appendQueryParameter("artifact", artifact)
                .build().toString()

            // Loopback page carrying the desktop device id, with the route in the fragment.
            isRemoteDesktopPage -> "http://127.0.0.1/index.html".toUri().buildUpon()
                .appendQueryParameter("desktop_device_id", intent.getStringExtra("desktop_device_id").orEmpty())
                .encodedFragment("/$pageName")
                .build().toString()

            // PAGE_NAMES pages load the bundled index page with their route as the fragment and
            // the optional extras below as query parameters.
            pageName in PAGE_NAMES -> "file:///android_asset/web/editor/index.html"
                .toUri()
                .buildUpon()
                .apply {
                    if (isUploadFollowupPage)
                        extrasHolder?.let { extras ->
                            extras.keySet().forEach { appendQueryParameter(it, extras.getString(it)) }
                        }
                    intent.getStringExtra("knowledge_detail")
                        ?.let { appendQueryParameter("knowledge_detail", it) }
                    intent.getStringExtra("meeting_upload_id")
                        ?.let { appendQueryParameter("meeting", it) }
                    intent.getStringExtra("desktop_session")
                        ?.let { appendQueryParameter("desktop_session", it) }
                    if (intent.getBooleanExtra("return_to_knowledge", false))
                        appendQueryParameter("return_to_knowledge", "1")
                    // The enterprise remote-desktop flag goes only to the enterprise chat page,
                    // only when the WebView can run the viewer channel, and only when the account
                    // has remote_access.
                    if (workspaceState.settings.enterprise && pageName == "chat" &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT) &&
                        WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER) &&
                        hasEnterpriseRemoteAccess()
                    )
                        appendQueryParameter("enterprise_remote_desktop", "1")
                    encodedFragment(route)
                }.build().toString()

            else -> "file:///android_asset/web/editor/index.html"
        }
        // Parameters added to every page's URL, whatever case chose it.
        webView.loadUrl(
            url.toUri().buildUpon()
                .appendQueryParameter("lang", AndroidUtils.getPreferredLanguage(this))
                .appendQueryParameter("attachment_download_events", "1")
                .appendQueryParameter("material_location", "1")
                .apply {
                    if (nativeTabs) appendQueryParameter("nativeTabs", "1")
                    // Editor and remote-desktop pages are the only ones without listen_per_page.
                    if (pageName != "editor" && !isRemoteDesktopPage)
                        appendQueryParameter("listen_per_page", "1")
                    if (pageName == "workspace")
                        appendQueryParameter("workspace_chat_layout", "1")
                    if (isOfficePage) {
                        appendQueryParameter("office_original", "1")
                        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER))
                            appendQueryParameter("office_presentation_reader", "1")
                        appendQueryParameter("office_word_reader", "1")
                        appendQueryParameter("office_excel_reader", "1")
                    }
                    if (isKnowledgePage) {
                        if (ColumnIndex.isNativeViewerEnabled()) appendQueryParameter("pdf_reader", "1")
                        appendQueryParameter("knowledge_navigation", "1")
                    }
                    if (intent.getBooleanExtra("new_note", false)) {
                        appendQueryParameter("new", "1")
                        appendQueryParameter("autofocus", "true")
                    }
                }.build().toString()
        )
    }

    private fun hasEnterpriseRemoteAccess(): Boolean {
        // No active account gives false.
        val accountId = SecureStorage.getConfig().getCurrentAccount().activeAccountId ?: return false
        // Any failure while reading the stored accounts counts as no remote access.
        return runCatching {
            SecureStorage.getLegacyStore().getAccounts().any {
                it.id == accountId && it.config.features.contains("remote_access")
            }
        }.getOrDefault(false)
    }

    private fun readAsset(path: String) =
        assets.open(path).bufferedReader().use { it.readText() }

    fun invokeJsCallback(callbackName: String, value: String, complete: Boolean) {
        // The same escaping as sendNativeMessage, so the value can sit inside a single-quoted JS
        // string within a javascript: URL.
        val escaped = value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25")
        // Calls the window function of that name only if it exists. A complete call also deletes
        // it, so later calls do nothing.
        val script =
            "javascript:(function(){\n            var cb = window['$callbackName'];\n            if (typeof cb === 'function') {\n                cb('$escaped', $complete);\n                if ($complete) delete window['$callbackName'];\n            }\n        })()"
        runOnUi { webView.loadUrl(script) }
    }

    fun deliverChosenFiles(callback: ValueCallback<Array<Uri>>, uris: List<Uri>, selections: Map<Uri, PickedFile>) {
        // Cleared first, so a new chooser can start once this answer is given.
        fileCallback = null
        val result = ArrayList<Uri>(uris.size)
        for (picked in uris) {
            var uri = picked
            // A known selection replaces the picked uri. Only a single pick without a selection is
            // checked for PNG.
            val selection = selections[uri]
            if (selection != null) {
                uri = selection.uri
            } else if (uris.size == 1) {
                val type = runCatching { contentResolver.getType(uri) }.getOrNull()
                if (type == "image/png") {
                    // A single PNG is re-encoded as JPEG before it is handed to the page
                    val converted: Uri? = try {
                        val input = contentResolver.openInputStream(uri)
                        if (input == null) {
                            null
                        } else {
                            val bitmap = BitmapFactory.decodeStream(input)
                            input.close()
                            if (bitmap == null) {
                                null
                            } else {
                                // Written as JPEG at quality 90 into the image_cache folder and
                                // shared through the app's FileProvider. Any failure keeps the
                                // original PNG uri.
                                val imageDir = File(cacheDir, "image_cache")
                                imageDir.mkdirs()
                                val file = File(imageDir, "converted_" + System.currentTimeMillis() + ".jpg")
                                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                                bitmap.recycle()
                                FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
                            }
                        }
                    } catch (e: Exception) {
                        Logger.e(e, "PNG to JPEG conversion failed")
                        null
                    }
                    if (converted != null) uri = converted
                }
            }
            result.add(uri)
        }
        val chosen = result.toTypedArray()
        // An empty result is sent as null, which the WebView takes as no selection.
        callback.onReceiveValue(if (chosen.isNotEmpty()) chosen else null)
    }

    fun usesFloatingNavigation() =
        nativeTabs && (isUploadFollowupPage || isKnowledgePage || pageName == "chat" || pageName == "workspace" ||
            pageName == "coremio")

    fun topInset(): Int {
        if (pageName in PAGE_NAMES) {
            // The safe area converted back to pixels. For example, 24 dp at density 2.75 gives 66.
            return (safeAreaDp * resources.displayMetrics.density).roundToInt()
        }
        return 0
    }

    fun getKeyboardState(): Map<String, Any> {
        val density = resources.displayMetrics.density
        // Height is in dp; duration and resizesViewport are fixed values.
        return mapOf(
            "height" to keyboardHeight.toDouble() / density,
            "isVisible" to isKeyboardVisible,
            "duration" to 0.25,
            "resizesViewport" to true,
        )
    }

    fun navigateBack() {
        // Leaving the remote desktop closes its sessions before the host's back callback.
        if (isRemoteDesktopPage) {
            nativeBridge.closeDesktopSessions()
            invokeBackCallback()
            return
        }
        val script = when {
            intent.hasExtra("extra_library") -> "window.brironexLibraryBack?.() === true"
            intent.hasExtra("extra_recording") -> "window.brironexRecordingBack?.() === true"
            else -> null
        }
        // The page answers whether it went back itself. BackResultCallback with kind 1 leaves the
        // screen when it did not.
        if (script != null) {
            webView.evaluateJavascript(script, BackResultCallback(this, 1))
            return
        }
        // The page's load puts the root first in the history (EditorWebViewClient.onPageFinished), so back from it leaves;
        // back from a note followed after a route emptied the history (index -1) shows the root again.
        if (navigationDepth > 0 || navigationDepth == 0 && navigationStack[0] != noteId) {
            navigationDepth--
            if (navigationDepth >= 0) loadNoteById(navigationStack[navigationDepth]) else showRoot()
            return
        }
        invokeBackCallback()
    }

    /** Whether the page hides the main navigation (a page that [showsNavigation] keeps it), is forced modal, or shows a viewer over it. */
    class SessionState(showsNavigation: Boolean) {
        /**
         * The page's default, which restoreParkedSession puts back.
         */
        val defaultHidesNavigation = !showsNavigation
        var hidesNavigation = defaultHidesNavigation
        var forceModal = false
        var overlayShown = false
        var sheet = false
    }

    /** Opens a desktop session in the workspace page (MainActivity's OPEN_WORKSPACE_SESSION). */
    class SessionOpener(private val host: NoteEditorHost) {
        /**
         * The page has reported ready for workspace sessions; resetState clears it.
         */
        var ready = false
        var pending: String? = null
        fun deliver(sessionId: String) =
            host.sendNativeMessage("onOpenWorkspaceSession", JSONObject().put("session_id", sessionId).toString())
    }

    /** Locates a workspace card by its key on the given desktop; the return flag is sent only when set. */
    class CardLocator(private val host: NoteEditorHost) {
        var ready = false
        var pending: Triple<String, String, Boolean>? = null
        fun deliver(key: String, desktopId: String, returnToUploadQueue: Boolean) {
            // key and desktop_id are always sent; return_to_upload_queue is added only when true.
            val message = FormatHelper.of("key", key, "desktop_id", desktopId)
            if (returnToUploadQueue) message.put("return_to_upload_queue", true)
            host.sendNativeMessage("onLocateWorkspaceCard", message.toString())
        }
    }

    /** A file the page picked together with the uri it is handed on under. */
    class PickedFile(val uri: Uri)

    /**
     * Answer of a page's back script: "true" when the page went back itself; otherwise the host
     * goes back (kind 1 is the answer of [navigateBack]'s own script, so it leaves the screen).
     */
    class BackResultCallback(private val host: NoteEditorHost, private val kind: Int) : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
            // Ignored once the host is finishing or destroyed.
            if (value == "true" || host.isDestroyedOrFinishing) return
            if (kind == 1) host.invokeBackCallback() else host.navigateBack()
        }
    }

    /** Resumes [continuation] with the string a script returned, or null for a null result. */
    class JsResultCallback(
        private val continuation: CancellableContinuation<String?>,
        private val kind: Int,
    ) : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
            // evaluateJavascript answers with JSON. "null" gives null, a quoted string gives its
            // text (for example "\"abc\"" gives abc), and unparsable text gives null.
            val result = value?.takeIf { it != "null" }?.let { runCatching { JSONTokener(it).nextValue() }.getOrNull() }
            // Skips a continuation that is no longer active, such as one that was cancelled.
            if (continuation.isActive) continuation.resume(result?.toString())
        }
    }

    /** Shows the account menu at the anchor view laid over the page, while it is still the host's. */
    class AnchorTask(
        private val host: NoteEditorHost,
        private val main: MainActivity,
        private val anchor: View,
        private val kind: Int,
    ) : Runnable {
        override fun run() {
            // Skipped when showNativeAnchor has made a new anchor since this was posted, or the
            // host is closing.
            if (host.inlineView === anchor && !host.isDestroyedOrFinishing) main.showAccountMenu(anchor)
        }
    }

    /**
     * Camera and file chooser results for the page's file input, and the window insets of the
     * root view: the system bars' top is the page's safe area, their bottom (or the keyboard's)
     * pads the root.
     */
    class DispatchInsets(private val host: NoteEditorHost) :
        ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener {

        override fun onActivityResult(result: ActivityResult) {
            val callback = host.fileCallback
            // No waiting page, so any capture files are dropped.
            if (callback == null) {
                host.releaseCaptureFiles(null)
                return
            }
            if (result.resultCode != Activity.RESULT_OK) {
                host.fileCallback = null
                callback.onReceiveValue(null)
                host.releaseCaptureFiles(null)
                return
            }
            val data = result.data
            val uris = ArrayList<Uri>()
            // Multiple picks arrive as clip items; a single pick may come only as data.
            data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let(uris::add) }
            if (uris.isEmpty()) data?.data?.let(uris::add)
            // A camera capture returns no uri: the photo or video is the capture file it wrote.
            val captured = if (uris.isEmpty()) host.captureFiles.entries.firstOrNull { it.value.length() > 0 }?.key else null
            captured?.let(uris::add)
            host.releaseCaptureFiles(captured)
            host.deliverChosenFiles(callback, uris, emptyMap())
        }

        override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The larger of the system bars and the keyboard. For example, a 48 px bar with an 800
            // px keyboard pads 800.
            val bottom = maxOf(bars.bottom, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom)
            host.safeAreaDp = bars.top / host.resources.displayMetrics.density
            // Pages of the main screen draw under the status bar and keep clear of it through the
            // safe-area variable; the editor pages are placed below it.
            val top = if (host.pageName in PAGE_NAMES) 0 else bars.top
            view.setPadding(0, top, 0, bottom)
            // Every inset change resends the safe area and checks the navigation insets.
            host.applySafeAreaTop()
            host.updateNavigationInsets(false)
            return insets
        }
    }

    companion object {
        @JvmField
        val PAGE_NAMES: List<String> = listOf(
            "chat", "workspace", "knowledge-detail", "knowledge", "coremio", "connectors", "settings", "remote-desktop",
            "knowledge-upload-queue-rail", "upload-followup",
        )

        @JvmStatic
        fun isUploadFollowupUri(uri: Uri?): Boolean =
            uri?.fragment == "/upload-followup" &&
                uri.buildUpon().clearQuery().fragment(null).build().toString() ==
                "file:///android_asset/web/editor/index.html"

        @JvmStatic
        @Throws(IOException::class)
        fun createCaptureIntent(
            host: NoteEditorHost,
            action: String,
            extension: String,
        ): Intent {
            // The temp file lives in the cache folder and its uri comes from the app's
            // FileProvider. If the provider rejects the file, it is deleted and the error
            // rethrown.
            val file = File.createTempFile("coremio-capture-", extension, host.cacheDir)
            val uri = try {
                FileProvider.getUriForFile(host.activity, "${host.packageName}.fileprovider", file)
            } catch (exception: IllegalArgumentException) {
                file.delete()
                throw exception
            }
            // Registered before the intent leaves, so onActivityResult and releaseCaptureFiles can
            // find it.
            host.captureFiles[uri] = file
            val intent = Intent(action)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // The uri is also set as clip data, so the read and write grants cover it for the
            // camera app.
            intent.setClipData(ClipData.newRawUri(null, uri))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            return intent
        }
    }
}
