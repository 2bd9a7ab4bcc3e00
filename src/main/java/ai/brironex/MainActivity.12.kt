/*
 * MainActivity hosts the main screen: a note list, a bottom input bar, a recording capsule, and
 * stacks of page fragments kept per navigation destination. onCreate runs in a fixed order. It
 * restores pending capture, shortcut and recording options from the saved bundle, then inflates
 * the layout. It then builds the picker, camera and recorder helpers before the HighlightContext
 * and RecordingRecoverer that need them, wires the UI, restores the page stacks, and finally
 * routes the launch intent. Touch dispatch dismisses the bottom bar input and swipe selections,
 * and closeEditor pops page stacks or falls back to system back handling.
 */
package ai.brironex

import ai.brironex.databinding.ActivityMainBinding
import ai.brironex.ui.main.BottomBarFragment
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import unnamed.AndroidUtils2
import unnamed.AudioPlaybackManager
import unnamed.BaseActivity
import unnamed.CaptureOptions
import unnamed.DateFormatter
import unnamed.FileInfoResolver
import unnamed.HighlightContext
import unnamed.LauncherShortcut
import unnamed.NavigationCapture
import unnamed.NavigationDestination
import unnamed.NoteEditorHost
import unnamed.NoteListAdapter
import unnamed.OnBackCallback
import unnamed.PhotoCapture
import unnamed.RecordingController
import unnamed.RecordingFinish
import unnamed.RecordingMode
import unnamed.RecordingPageFragment
import unnamed.RecordingRecoverer
import unnamed.RecordingSetupDialog
import unnamed.ScrollObserver
import unnamed.SwipeCallback
import unnamed.TranscriptLanguage

class MainActivity : BaseActivity() {

    /**
     * Assigned in onCreate right after the saved-state fields are read, so nothing may touch it
     * before setContentView runs.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * Built in onCreate and handed to HighlightContext as its dateFormatter.
     */
    lateinit var imagePickerHelper: DateFormatter
    private lateinit var filePickerHelper: FileInfoResolver
    private lateinit var cameraHelper: PhotoCapture

    /**
     * Its sessionStore, chunkMerger and mutex are passed to the RecordingRecoverer, so recovery
     * and live recording work on the same objects.
     */
    lateinit var audioRecorderManager: RecordingController
    /**
     * Released in onDestroy; nullable so that release is skipped when it was never built.
     */
    var meetingHighlightsCapture: HighlightContext? = null
    private lateinit var recordingRecoveryService: RecordingRecoverer


    lateinit var noteAdapter: NoteListAdapter
    /**
     * Read by floatingNavigationInset and isWechatSettingsPage; when it is null there is no inset
     * and the settings check fails.
     */
    private var visibleEditor: RecordingPageFragment? = null
    /**
     * The three pending values below are filled from the saved bundle at the start of onCreate.
     */
    private var pendingNavigationCapture: NavigationCapture? = null
    private var pendingLauncherShortcut: LauncherShortcut? = null
    private var pendingRecordingOptions: CaptureOptions? = null
    
    var recordingFinish: RecordingFinish? = null
    private var recordingSetup: RecordingSetupDialog? = null
    private var desktopStatusAnimator: ObjectAnimator? = null
    /**
     * Like a non-empty webModals, a visible keyboard forces floatingNavigationInset to zero.
     */
    private var keyboardVisible = false
    private val webModals = linkedSetOf<Any>()
    var backCallback: OnBackCallback? = null
    private var bottomBarFragment: BottomBarFragment? = null
    /**
     * Unregistered from noteAdapter in onDestroy.
     */
    private val scrollObserver = ScrollObserver()
    
    private lateinit var swipeCallback: SwipeCallback

    /**
     * Only the current top page pops its stack; the "root:knowledge" fragment defers to the next
     * back handler, and any other fragment switches to the knowledge destination.
     */
    fun closeEditor(fragment: Fragment) {
        // A transaction committed after the state is saved would throw, so the close is dropped
        // instead.
        if (supportFragmentManager.isStateSaved) return
        if (fragment.tag == navigation.currentTag()) {
            val page = (fragment as? RecordingPageFragment)?.page
            // A focus target exists only when the page was opened with the "new_note" extra set to
            // true.
            val focusedNoteId = page?.takeIf { it.intent.getBooleanExtra("new_note", false) }
                ?.getNoteId()
            val currentStack = navigation.pagesByDestination.getValue(navigation.destination)
            // Safe on an empty stack: removeLastOrNull then does nothing.
            currentStack.removeLastOrNull()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(fragment)
            transaction.commit()
            renderNavigation()
            if (!focusedNoteId.isNullOrEmpty()) {
                // Back at the root, the note list jumps to its first item; inside a workspace, the
                // focused note id is stored for the account instead.
                if (navigation.isAtRoot) {
                    (binding.rvNotes.layoutManager as? LinearLayoutManager)
                        ?.scrollToPositionWithOffset(0, 0)
                } else if (page?.isWorkspaceActive() == true) {
                    // Returns from closeEditor entirely when the fragment carries no account, or
                    // when the current account differs from the one it captured.
                    val account = fragment.arguments?.getString("capture_account") ?: return
                    if (currentAuid() != account) return
                    val accountScope = workspace.accountScope()
                    lifecycleScope.launch {
                        accountScope.setFocusedNoteId(account, focusedNoteId)
                    }
                }
            }
        } else if (fragment.tag == "root:knowledge") {
            // The callback is disabled so the dispatcher passes the press to the next handler
            // rather than back here; finally re-enables it even if that handler throws.
            backCallback?.run {
                isEnabled = false
                try {
                    onBackPressedDispatcher.onBackPressed()
                } finally {
                    isEnabled = true
                }
            }
        } else selectDestination(NavigationDestination.KNOWLEDGE)
    }

    /**
     * Runs before any child sees the event, so both dismissals happen no matter which view later
     * consumes the touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
             // Dismiss the bottom bar input when touching outside it and the recording capsule
             if (binding.fragmentBottomBar.visibility == View.VISIBLE) {
                 val bottomBarRect = android.graphics.Rect()
                 binding.fragmentBottomBar.getGlobalVisibleRect(bottomBarRect)
                 val capsuleBarRect = android.graphics.Rect()
                 binding.recordingCapsule.getGlobalVisibleRect(capsuleBarRect)
                 
                 // A press counts as outside only if it misses both the bottom bar and the
                 // recording capsule.
                 if (!bottomBarRect.contains(ev.rawX.toInt(), ev.rawY.toInt()) && !capsuleBarRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                     bottomBarFragment?.dismissNoteInput()
                 }
             }
        }

        // Only an active swipe with a selected holder can be cleared here.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Check if we have a selected item to dismiss
            if (swipeCallback.selectedViewHolder != null && swipeCallback.swiping) {
                 // Check if touch is on the selected view
                 val x = ev.rawX
                 val y = ev.rawY
                 
                 // Touching outside the active view area clears the selection
                 val selectedView = swipeCallback.selectedViewHolder?.itemView
                 var touchedSelected = false
                 if (selectedView != null) {
                     val rect = android.graphics.Rect()
                     // When the selected view has no visible area, touchedSelected stays false and
                     // the selection is cleared.
                     if (selectedView.getGlobalVisibleRect(rect)) {
                         if (rect.contains(x.toInt(), y.toInt())) {
                             touchedSelected = true
                         }
                     }
                 }
                 
                 if (!touchedSelected) {
                     swipeCallback.clearSelection()
                 }
            }
        }
        // The event is always passed on; this override never consumes it.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns an empty Rect (0,0,0,0) when there is no inset or the navigation is hidden.
     * Otherwise the navigation bounds are mapped from the navigation view into main's coordinates
     * and then into inView's, so inView must be a descendant of binding.main.
     */
    internal fun floatingNavigationFrame(inView: View): Rect = Rect().also { rect ->
        val nav = binding.mainNavigation
        if (floatingNavigationInset() != 0 && nav.isVisible) {
            rect.set(0, 0, nav.width, nav.height)
            binding.main.offsetDescendantRectToMyCoords(nav, rect)
            binding.main.offsetRectIntoDescendantCoords(inView, rect)
        }
    }

    /**
     * The inset applies only when the visible editor page shows native tabs, no keyboard is up and
     * no web modal is open. Example: bottom controls top 1800 px, page container bottom 2000 px,
     * dp(12) = 36 at 3x density, giving 236; a negative result is clamped to 0.
     */
    internal fun floatingNavigationInset(): Int {
        if (visibleEditor?.page?.shouldShowNativeTabs() != true || keyboardVisible ||
            webModals.isNotEmpty()) return 0
        val navigationTop = binding.layoutBottomControls.top
        val navigationBottom = binding.pageContainer.bottom
        return (navigationBottom - navigationTop + dp(12)).coerceAtLeast(0)
    }

    fun focusKnowledgeSearch() {
        returnToRoot(NavigationDestination.KNOWLEDGE)
        // The optional call in the script means nothing runs if the page does not define the
        // function; the null callback ignores the result.
        knowledgePage()?.webView?.evaluateJavascript(
            "window.brironexKnowledgeSearch?.()",
            null,
        )
    }

    /**
     * An untagged fragment never counts as current.
     */
    fun isCurrentPage(fragment: Fragment): Boolean =
        fragment.tag != null && fragment.tag == navigation.currentTag()

    internal fun isWechatSettingsPage(source: NoteEditorHost): Boolean {
        val visible = visibleEditor ?: return false
        // The identity check (===) requires the exact page instance shown, and the activity must
        // be resumed, not finishing and not past saved state.
        return source.pageName == "settings" &&
            visible.page === source &&
            visible.isResumed &&
            isCurrentPage(visible) &&
            !isFinishing &&
            !supportFragmentManager.isStateSaved
    }

    /**
     * True only for landscape on screens at least 600dp wide in their smallest dimension.
     */
    internal fun getKeepsNavigationInDetails(): Boolean {
        val configuration = resources.configuration
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            configuration.smallestScreenWidthDp >= 600
    }
    // Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme is in place before restored fragments and views
        // are created.
        setTheme(R.style.Theme_Brironex)
        super.onCreate(savedInstanceState)
        // valueOf throws on an unknown name; a missing key is null and skips the call.
        pendingNavigationCapture = savedInstanceState
            ?.getString("pending_navigation_capture")
            ?.let(NavigationCapture::valueOf)
        pendingLauncherShortcut = LauncherShortcut.fromName(
            savedInstanceState?.getString("pending_launcher_shortcut")
        )
        val recordingLanguage =
            TranscriptLanguage.fromCode(savedInstanceState?.getString("pending_recording_language"))
        val recordingMode =
            RecordingMode.fromName(savedInstanceState?.getString("pending_recording_mode"))
        // Options are restored only when both the language and the mode parse; one alone is
        // dropped.
        if (recordingLanguage != null && recordingMode != null) {
            pendingRecordingOptions = CaptureOptions(recordingLanguage, recordingMode)
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // Every layout change posts the inset update to run after the current layout pass; it is
        // skipped once finishing or past saved state.
        binding.main.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            binding.pageContainer.post {
                if (isFinishing || supportFragmentManager.isStateSaved) return@post
                (supportFragmentManager.findFragmentById(R.id.pageContainer) as? RecordingPageFragment)
                    ?.page
                    ?.updateFloatingNavigationInset()
            }
        }

        // The simple splash overlay is shown only on a launcher start while
        // AndroidUtils2.isEnabled is false.
        val emphasizeAuthorizationRefresh =
            !AndroidUtils2.isEnabled &&
                intent.action == Intent.ACTION_MAIN &&
                intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        if (emphasizeAuthorizationRefresh) {
            val decorContent = findViewById<ViewGroup>(android.R.id.content)
            val splash = layoutInflater
                .inflate(R.layout.activity_splash_simple, decorContent, false)
            decorContent.addView(splash)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later the system splash is removed at once when it exits,
                // leaving the inflated overlay visible.
                splashScreen.setOnExitAnimationListener { it.remove() }
            }
            // When insets arrive, the overlay is forced to fill its parent and the content view is
            // re-measured and laid out at its current size; the insets are returned unconsumed.
            ViewCompat.setOnApplyWindowInsetsListener(splash) { view, insets ->
                view.layoutParams = view.layoutParams.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                with(decorContent) {
                    measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
                    )
                    layout(left, top, right, bottom)
                }
                insets
            }
        }

        binding.desktopStatus.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        initDesktopStatusScrolling()

        imagePickerHelper = DateFormatter(this)
        filePickerHelper = FileInfoResolver(this)
        cameraHelper = PhotoCapture(this)
        audioRecorderManager = RecordingController.getOrCreateInstance(
            applicationContext,
            workspace.context,
        )
        val meetingHighlights = BrironexApp.requireApp().meetingHighlights
        meetingHighlightsCapture = HighlightContext(
            activity = this,
            recorder = audioRecorderManager,
            meetingRepository = meetingHighlights,
            photoCapture = cameraHelper,
            dateFormatter = imagePickerHelper,
            fileInfoResolver = filePickerHelper,
        )

        // Runs without being awaited, so onCreate goes on before the preferences finish loading.
        lifecycleScope.launch {
            loadChannelPreferences()
        }

        recordingRecoveryService = RecordingRecoverer(
            sessionStore = audioRecorderManager.sessionStore,
            chunkMerger = audioRecorderManager.chunkMerger,
            accountScope = workspace.accountScope(),
            workspaceContext = workspace.context,
            metadataMutex = audioRecorderManager.mutex,
            publishScheduler = { taskId, auid, noteId, language ->
                meetingHighlights.schedulePublishWithRetry(taskId, auid, noteId, language)
            },
        )
        // Callbacks are set before interrupted recordings are recovered, so recovery goes through
        // the configured recorder.
        setupRecorderCallbacks()
        recoverInterruptedRecordings()
 
        initImmersionBar()
        handleSystemBarInsets()
        initRecyclerView()
        observeData()
        observeRecordingResults()
        lifecycleScope.launch {
            meetingHighlights.collectCaptureEvents(this@MainActivity)
        }

        initHeaderFragment()
        initBottomBarFragment()
        initChatEntry()
        initCoremioEntry()

        if (savedInstanceState != null) {
            (supportFragmentManager.findFragmentByTag("MoreActionBottomSheet") as? DialogFragment)
                ?.dismissNow()
            // Page stacks are restored only for the same bound account; otherwise the retained
            // page fragments are removed so no other account's pages remain.
            if (isBound() && savedInstanceState.getString("navigation_account") == currentAuid()) {
                val navigationDestinations =
                    NavigationDestination.entries.filterNot { it == NavigationDestination.RECORD }
                val pages = navigationDestinations.associateWith { destination ->
                    savedInstanceState.getStringArrayList("pages:$destination")
                        .orEmpty()
                }
                // A missing key becomes "", which valueOf rejects, so the destination falls back
                // to KNOWLEDGE.
                val destination = runCatching {
                    NavigationDestination.valueOf(savedInstanceState.getString("main_destination").orEmpty())
                }.getOrDefault(NavigationDestination.KNOWLEDGE)
                // With no account in the navigation state, the stacks read above are discarded.
                if (navigation.account != null) {
                    for ((pageDestination, tags) in pages) {
                        val stack = navigation.pagesByDestination.getValue(pageDestination)
                        stack.clear()
                        stack.addAll(tags)
                    }
                    // Recording is never restored, and Coremio only when it is available
                    navigation.destination =
                        if (destination != NavigationDestination.RECORD &&
                            (destination != NavigationDestination.COREMIO || navigation.coremioEnabled)
                        ) destination else NavigationDestination.KNOWLEDGE
                }
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                retainedPages().forEach(transaction::remove)
                transaction.commit()
            }
        }
        // Posted so the first destination activates after the initial layout.
        binding.root.post { activateInitialNavigationDestination() }
        if (intent.getBooleanExtra(EXTRA_SHOW_ACCOUNTS_AFTER_UNBIND, false)) {
            // Both extras are removed so a recreated activity holding the same intent does not
            // show the accounts page again.
            intent.removeExtra(EXTRA_SHOW_ACCOUNTS_AFTER_UNBIND)
            val unbindCleanupFailed =
                intent.getBooleanExtra(EXTRA_UNBIND_CLEANUP_FAILED, false)
            intent.removeExtra(EXTRA_UNBIND_CLEANUP_FAILED)
            binding.root.post {
                val destination = NavigationDestination.SETTINGS
                returnToRoot(destination)
                (selectedPage() as? EmbeddedAccountsPage)?.showAccountsAfterUnbind(
                    unbindCleanupFailed,
                )
            }
        }
        
        observeAppUpdates()
        observeRecordingAuthorizationExpiry()
        setupBackNavigation()
        // Routing order: a launcher shortcut wins, then a bind deep link, and the share handler
        // runs only when neither matched.
        if (!receiveLauncherShortcut(intent, savedInstanceState != null)) {
            if (!handleBindDeepLink(intent)) handleShareIntent(intent)
        }
    }
 
    /**
     * Dialogs and capture resources are released first. The relay detach runs on the relay's own
     * scope because lifecycleScope is cancelled once the activity is destroyed.
     */
    override fun onDestroy() {
        meetingHighlightsCapture?.release()
        recordingFinish?.dismiss()
        recordingSetup?.dismiss()
        recordingSetup = null
        super.onDestroy()
        val relay = remoteAccess
        relay.scope.launch {
            relay.detachActivity(this@MainActivity)
        }
        desktopStatusAnimator?.removeAllListeners()
        desktopStatusAnimator?.cancel()
        noteAdapter.unregisterAdapterDataObserver(scrollObserver)
        AudioPlaybackManager.stopPlayback()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A handled shortcut returns before setIntent, so getIntent keeps the previous intent.
        if (receiveLauncherShortcut(intent)) return
        setIntent(intent)
        val bindRequest = handleBindDeepLink(intent)
        if (!bindRequest) handleShareIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Paired with the main-page flag; here it is cleared whenever the activity pauses.
        noteSyncService.setOnMainPage(false)
    }

    override fun onPostResume() {
        super.onPostResume()
        // Posted so the inset is computed after the resumed layout settles.
        binding.root.post { updateFloatingNavigationInset() }
    }

}

/**
 * Intent extra keys read once in onCreate and then removed from the intent.
 */
const val EXTRA_SHOW_ACCOUNTS_AFTER_UNBIND = "show_accounts_after_unbind"
const val EXTRA_UNBIND_CLEANUP_FAILED = "unbind_cleanup_failed"
