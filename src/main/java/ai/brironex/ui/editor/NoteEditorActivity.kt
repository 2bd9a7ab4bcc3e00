/*
 * Hosts the note editor page and its lifecycle. onCreate refuses to start when the activity is
 * already finishing or when StatusApi reports no credentials; otherwise it builds a NoteEditorHost
 * and uses that host's root view as content. Resume, pause, save and destroy forward to the host,
 * and each is guarded because page stays uninitialized when onCreate returns early. When launched
 * with the remote-desktop entry route, the activity arms the shared companion gate on create and
 * disarms it on destroy. On that route it also shows immersive system bars in landscape and
 * visible bars in portrait.
 */
package ai.brironex.ui.editor

import ai.brironex.R
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.webkit.WebView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.gyf.immersionbar.ImmersionBar
import org.json.JSONObject
import unnamed.BackNavigationCallback
import unnamed.BaseActivity
import unnamed.FileUrls
import unnamed.NoteEditorHost
import unnamed.RecordingPlayer
import unnamed.RemoteDesktopGate
import unnamed.StatusApi

/**
 * Shell for the note editor page loaded from `web/editor`.
 *
 * This activity is responsible for page construction, lifecycle pass-through,
 * back-navigation, and a small set of public Activity-level helpers.
 */
class NoteEditorActivity : BaseActivity() {

    companion object {
        private const val EDITOR_URL = "file:///android_asset/web/editor/index.html"
        private const val LOADING_FALLBACK_DELAY_MS = 3000L

        const val EXTRA_NOTE_ID = "extra_note_id"
        const val EXTRA_RECORDING = "extra_recording"
        const val EXTRA_LIBRARY = "extra_library"
        const val EXTRA_NEW_NOTE = "new_note"
        const val EXTRA_ENTRY_ROUTE = "extra_entry_route"
        const val EXTRA_ARTIFACT = "extra_artifact"
        const val EXTRA_CAPTURE_ACCOUNT = "capture_account"
        private const val ROUTE_CHAT = "chat"
        private const val ROUTE_EDITOR = "editor"

        /** Remote Desktop gate, armed while the remote-desktop viewer is open. */
        @JvmField
        val remoteDesktopGate = RemoteDesktopGate()

        /** Opens the editor on [noteId]; [newNote] makes the page start a new note for [captureAccount]. */
        @JvmStatic
        fun start(context: Context, noteId: String, newNote: Boolean, captureAccount: String?) {
            val intent = Intent(context, NoteEditorActivity::class.java)
                .putExtra(EXTRA_ENTRY_ROUTE, ROUTE_EDITOR)
                .putExtra(EXTRA_NOTE_ID, noteId)
                .putExtra(EXTRA_NEW_NOTE, newNote)
            captureAccount?.let { intent.putExtra(EXTRA_CAPTURE_ACCOUNT, it) }
            start(context, intent)
        }

        /**
         * Starts this activity on [intent]; the upload follow-up opens as a page of the main screen
         * behind [context], where its actions (MainActivity.openUploadFollowupWorkspace and
         * retryUploadFollowup) find it and close it.
         */
        @JvmStatic
        fun start(context: Context, intent: Intent) {
            val main = findHostActivity(context) as? ai.brironex.MainActivity
            if (main != null && intent.getStringExtra(EXTRA_ENTRY_ROUTE) == "upload-followup") main.openEditor(intent) else context.startActivity(intent)
        }

        /**
         * Opens the remote desktop viewer on [deviceId] (the remote-desktop route); false, with
         * nothing opened, while a viewer is already open.
         */
        @JvmStatic
        fun presentRemoteDesktop(context: Context, deviceId: String): Boolean {
            synchronized(remoteDesktopGate) {
                if (remoteDesktopGate.armed) return false
                remoteDesktopGate.armed = true
            }
            try {
                start(
                    context,
                    Intent(context, NoteEditorActivity::class.java)
                        .putExtra(EXTRA_ENTRY_ROUTE, "remote-desktop")
                        .putExtra("desktop_device_id", deviceId),
                )
            } catch (e: RuntimeException) {
                synchronized(remoteDesktopGate) { remoteDesktopGate.armed = false }
                throw e
            }
            return true
        }

        /** Opens the detail page of a desktop knowledge item; the page's request goes along as JSON. */
        @JvmStatic
        fun openKnowledgeDetail(context: Context, request: JSONObject) = start(
            context,
            Intent(context, NoteEditorActivity::class.java)
                .putExtra(EXTRA_ENTRY_ROUTE, "knowledge-detail")
                .putExtra("knowledge_detail", request.toString()),
        )

        /** The app activity behind [context], unwrapping any ContextWrapper. */
        @JvmStatic
        fun findHostActivity(context: Context): BaseActivity? =
            context as? BaseActivity ?: (context as? ContextWrapper)?.baseContext?.let(::findHostActivity)

        @JvmStatic
        fun openNote(context: Context, noteId: String, newNote: Boolean, captureAccount: String?) =
            start(context, noteId, newNote, captureAccount)

        @JvmStatic
        fun startNewNote(context: Context, noteId: String, newNote: Boolean, captureAccount: String?) =
            start(context, noteId, newNote, captureAccount)

        /** Opens the remote-desktop viewer on [desktopDeviceId] (the page reads it from the intent). */
        @JvmStatic
        fun startDesktopRemote(context: Context, desktopDeviceId: String) = start(
            context,
            Intent(context, NoteEditorActivity::class.java)
                .putExtra(EXTRA_ENTRY_ROUTE, "remote-desktop")
                .putExtra("desktop_device_id", desktopDeviceId),
        )

        /** Opens a note that an embedded desktop page links to; the page's request goes along as JSON. */
        @JvmStatic
        fun open(context: Context, args: JSONObject) = start(
            context,
            Intent(context, NoteEditorActivity::class.java)
                .putExtra(EXTRA_ENTRY_ROUTE, ROUTE_EDITOR)
                .putExtra(EXTRA_NOTE_ID, args.getString("noteId"))
                .putExtra("extra_json", args.toString()),
        )

        /** Shows a desktop file in the desktop's page of that view: the hosted page for the first path's file URL. */
        @JvmStatic
        fun openDesktopFile(context: Context, desktopId: String, view: String, paths: List<String>) =
            openHostedPage(context, desktopId, view, FileUrls.toFileUrl(paths.first()))

        /** Shows one desktop page (device, view, id) alone, on the hosted-page route. */
        @JvmStatic
        fun openHostedPage(context: Context, device: String, view: String, id: String) = start(
            context,
            Intent(context, NoteEditorActivity::class.java)
                .putExtra(EXTRA_ENTRY_ROUTE, "hosted-page")
                .putExtra("hosted_device", device)
                .putExtra("hosted_view", view)
                .putExtra("hosted_id", id),
        )
    }

    /**
     * Assigned only in onCreate, so the getters below may be used only after onCreate has built
     * the page, because reading an unset lateinit property throws.
     */
    internal lateinit var page: NoteEditorHost
        private set

    /**
     * Read from the launching Intent on each access rather than cached, so create, configuration
     * change and destroy all test the same route.
     */
    private val remoteViewer: Boolean
        get() = intent.getStringExtra(EXTRA_ENTRY_ROUTE) == "remote-desktop"

    /**
     * Apply the viewer's system-bar visibility matching [config]. Called only for the Remote
     * Desktop route, once at create and on each configuration change.
     *  - Landscape: hide the bars, swipe to reveal.
     *  - Portrait:  show the bars again.
     */
    private fun applyViewerBars(config: Configuration) {
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // In landscape, sticky immersive behavior is set before the bars are hidden, so a swipe
        // reveals them only temporarily; portrait restores the same flag set.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here before page is assigned is why every later callback checks
        // ::page.isInitialized.
        if (isFinishing) {
            finish()
            return
        }
        // The session is refreshed before the credential check so the check sees current state;
        // without credentials the editor is never built.
        StatusApi.session.refresh()
        if (!StatusApi.hasCredentials()) {
            finish()
            return
        }

        ImmersionBar.with(this, false)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.text_on_accent)
            .navigationBarDarkIcon(true)
            .init()

        page = NoteEditorHost(this, intent, this, this, false) { finish() }
        setContentView(page.createRootView(savedInstanceState))

        // Remote Desktop gate: arm it and apply orientation-aware bars.
        if (remoteViewer) {
            // The gate lives in the companion and is shared by every instance, so it is updated
            // under its own lock, and any earlier anchor is cleared when arming.
            synchronized(remoteDesktopGate) {
                remoteDesktopGate.armed = true
                remoteDesktopGate.anchor = null
            }
            val current = resources.configuration
            applyViewerBars(current)
        }

        onBackPressedDispatcher.addCallback(this, BackNavigationCallback(this, 2))
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        if (::page.isInitialized) {
            val recordingFile = page.mediaController.pendingExport
            if (recordingFile != null) {
                // Only the recording file path is saved, and only when a recording file exists.
                outState.putString("recording_export", recordingFile.path)
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        StatusApi.session.refresh()
        // If credentials disappeared while paused, finish() marks the activity as finishing, and
        // the next check then skips resuming the session.
        if (!StatusApi.hasCredentials()) {
            finish()
        }
        if (!isFinishing && ::page.isInitialized) {
            page.resumeSession()
        }
    }

    public override fun onPause() {
        if (::page.isInitialized) {
            // The session is paused before super.onPause, mirroring onResume, which resumes it
            // after super.onResume.
            page.pauseSession()
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (::page.isInitialized) {
            // Host resources are released first, then the gate is disarmed, both before
            // super.onDestroy.
            page.releaseResources()
        }
        // Disarm the gate and discard any held anchor.
        if (remoteViewer) {
            // Because the gate is shared, destroying any remote-desktop instance disarms it and
            // drops its anchor.
            synchronized(remoteDesktopGate) {
                remoteDesktopGate.armed = false
                remoteDesktopGate.anchor = null
            }
        }
        super.onDestroy()
    }

    val isRemoteNote: Boolean
        get() = page.hasSourceExtra()

    internal val nativeBridge: NativeBridge
        get() = page.nativeBridge

    internal val webView: WebView
        get() = page.webView

    internal val recordingAudio: RecordingPlayer
        get() = page.mediaController

    fun goBack() {
        page.navigateBack()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The page does not exist if onCreate finished early.
        if (::page.isInitialized) {
            // Every configuration change is passed to the page as a language change, and the bars
            // are reapplied only on the remote-desktop route, so rotating switches between
            // immersive and visible bars.
            page.notifyLanguageChanged()
            if (remoteViewer) {
                applyViewerBars(newConfig)
            }
        }
    }
}
