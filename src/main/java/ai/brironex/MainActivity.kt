/*
 * Hosts the main screen and coordinates binding-gated actions, desktop device binding, playback
 * consent and the note list. Before the binding activity is launched, callers leave their intent
 * in the pending fields: a capture, a destination, recording options or a note id.
 * bindValueLauncher reads and clears them when the result arrives, then routes on the request
 * code. Desktop state lives in desktopStatus plus a device cache tagged with the owning auid.
 * bindDesktopDevice sends its request through chatHubService and applies the reply on the UI
 * thread. Guard flags stop overlapping desktop requests.
 */
package ai.brironex

import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.SyncStatus
import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.data.sync.NoteSyncService
import ai.brironex.databinding.ActivityMainBinding
import ai.brironex.databinding.DialogFeedbackBinding
import ai.brironex.service.RecordingService
import ai.brironex.ui.editor.NoteEditorActivity
import ai.brironex.ui.main.BottomBarFragment
import ai.brironex.ui.main.MainHeaderFragment
import ai.brironex.ui.main.MainViewModel
import ai.brironex.ui.main.FileUploadJob
import ai.brironex.ui.bind.BindValueActivity
import ai.brironex.ui.scan.ScanQRCodeActivity
import ai.brironex.update.UpdateViewModel
import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import unnamed.Account
import unnamed.AccountRecord
import unnamed.AccountScope
import unnamed.ActionClickListener
import unnamed.ActionEditorListener
import unnamed.Analytics
import unnamed.AndroidUtils
import unnamed.AndroidUtils2
import unnamed.AppConfig
import unnamed.AppLogger
import unnamed.AppProvider
import unnamed.AppUtils2
import unnamed.AudioPlaybackManager
import unnamed.AuthRepository
import unnamed.BaseActivity
import unnamed.BindingResult
import unnamed.CaptureMenuSheet
import unnamed.CaptureOptions
import unnamed.CaptureUploadCallback
import unnamed.CaptureUploadLambda
import unnamed.ChatHub
import unnamed.ChatProtocol
import unnamed.ChatQueryController
import unnamed.ColorResolver
import unnamed.ContractFactory
import unnamed.CoremioAccess
import unnamed.CoremioEntryEvent
import unnamed.CoremioEntryStore
import unnamed.CoroutineLauncher
import unnamed.CorrectionPromptTask
import unnamed.DebugLog
import unnamed.DesktopDevice
import unnamed.DesktopPdfFragment
import unnamed.DesktopScrollVisibility
import unnamed.DesktopStatus
import unnamed.DeviceListItem
import unnamed.DiagnosticsUploader
import unnamed.EmbeddedAccountsPage
import unnamed.Dialogs
import unnamed.FailedOutcome
import unnamed.FeedbackController
import unnamed.FeedbackTextWatcher
import unnamed.FileInfoResolver
import unnamed.FileUtils
import unnamed.HashUtils
import unnamed.HighlightContext
import unnamed.InternalNoteEvent
import unnamed.ImagePickerHelper
import unnamed.LauncherShortcut
import unnamed.LinkParser
import unnamed.loadEnterpriseAvatar
import unnamed.Logger
import unnamed.Logger4
import unnamed.runMainActivityCase
import unnamed.MainBackCallback
import unnamed.MediaPreviewFragment
import unnamed.NoteContent
import unnamed.MeetingNoteSync
import unnamed.MessageDialog
import unnamed.MimeTypes
import unnamed.NavigationCapture
import unnamed.NavigationDestination
import unnamed.NavigationState
import unnamed.NoneState
import unnamed.NoteEditorHost
import unnamed.NoteItemStats
import unnamed.NoteListAdapter
import unnamed.NoteListItem
import unnamed.NoteSyncLabel
import unnamed.captureStatus
import unnamed.NoticeType
import unnamed.ObjectUtils
import unnamed.PanelOutlineProvider
import unnamed.PhotoCapture
import unnamed.QrPayloadParser
import unnamed.QueuedOutcome
import unnamed.RecordingController
import unnamed.RecordingErrorCode
import unnamed.RecordingFinish
import unnamed.RecordingInterruption
import unnamed.RecordingMode
import unnamed.RecordingPageFragment
import unnamed.RecordingQueueError
import unnamed.RecordingRecovery
import unnamed.RecordingRecoveryOutcome
import unnamed.RecordingRecoveryJob
import unnamed.RecordingSaver
import unnamed.RecordingServiceActions
import unnamed.RecordingSession
import unnamed.RecordingSetupDialog
import unnamed.RecordingSetupState
import unnamed.RecordingSetupTask
import unnamed.RecordingState
import unnamed.RecoveryDialogs
import unnamed.RemoteAccess
import unnamed.RetainedOutcome
import unnamed.SaveOutcome
import unnamed.ScrollObserver
import unnamed.ScrollVisibilityListener
import unnamed.SecureStorage
import unnamed.SendRemoteRequest
import unnamed.SessionStateResult
import unnamed.SetupPanel
import unnamed.ShareFileInfo
import unnamed.SharedLinkRequest
import unnamed.SwipeHelper
import unnamed.SyncState
import unnamed.SyncTarget
import unnamed.TextFormatter
import unnamed.ToastUtils
import unnamed.TokenManager
import unnamed.ToolMode
import androidx.appcompat.widget.TooltipCompat
import unnamed.TranscriptLanguage
import unnamed.UpdateDialogPresenter
import unnamed.VersionParser
import unnamed.VideoCaptureRequest
import unnamed.VoiceMemoDictionary
import unnamed.RecordingSetupWebView
import unnamed.internalEventFlow

class MainActivity : BaseActivity(), EmbeddedAccountsPage {
    /**
     * Analytics strings, one per ToolMode filter, returned by analyticsValue.
     */
    companion object {
        const val FILTER_ALL = "all"
        const val FILTER_FAVORITE = "favorite"
        const val FILTER_AUDIO = "audio"
        const val FILTER_IMAGES = "images"
        const val FILTER_NOTES = "notes"
        const val FILTER_FILES = "files"
        /**
         * Saved-state keys; renaming one means state saved under the old key is no longer read
         * back.
         */
        private const val KEY_MAIN_DESTINATION = "main_destination"
        private const val KEY_NAVIGATION_ACCOUNT = "navigation_account"
        private const val KEY_PAGES_PREFIX = "pages:"
        private const val KEY_PENDING_NAVIGATION_CAPTURE = "pending_navigation_capture"
        private const val KEY_PENDING_LAUNCHER_SHORTCUT = "pending_launcher_shortcut"
        private const val KEY_PENDING_RECORDING_MODE = "pending_recording_mode"
        private const val KEY_PENDING_RECORDING_LANGUAGE = "pending_recording_language"
        private const val KEY_PENDING_DESTINATION = "pending_destination"
        /**
         * A fixed tag, unlike the UUID tags of opened pages, so returnToUploadQueue can find the
         * queue by value.
         */
        private const val UPLOAD_QUEUE_PAGE_KEY = "native:upload-queue"
        private const val SYNC_STATUS_SYNCED = "synced"
        private const val SYNC_STATUS_FAILED = "failed"
        private const val SYNC_STATUS_SYNCING = "syncing"
        private const val SYNC_STATUS_NOT_SYNC = "not_sync"

        /** DialogActionCallback codes 1 and 2: the dismiss-only buttons of these two dialogs. */
        @JvmStatic fun showRecordingAuthorizationRequired(dialog: MessageDialog): Any = dialog.dismiss()
        @JvmStatic fun aboutDialogCallback(dialog: MessageDialog): Any = dialog.dismiss()

        @JvmStatic fun takePhotoForTarget(target: CaptureUploadTarget, activity: MainActivity, fromNavigation: Boolean): Any =
            activity.handleTakePhoto(target, fromNavigation)

        @JvmStatic fun onCaptureUploadResult(target: CaptureUploadTarget, activity: MainActivity, fromNavigation: Boolean, errorMessage: Int?, result: MainViewModel.FileUploadResult): Any =
            activity.showFileUploadResult(target, fromNavigation, errorMessage, result)
    }

    /**
     * Must be assigned before handlePauseResumeRecording runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     * Its sessionStore, chunkMerger and mutex are passed to the RecordingRecovery, so recovery
     * and live recording work on the same objects.
     */
    lateinit var audioRecorderManager: RecordingController
    private var avatarRefresh: Job? = null
    private var internalEventJob: Job? = null
    var backCallback: MainBackCallback? = null
    /**
     * Assigned in onCreate right after the saved-state fields are read, so nothing may touch it
     * before setContentView runs.
     */
    lateinit var binding: ActivityMainBinding
    val navigation by lazy { createNavigation() }
    /**
     * Set by the posted lookup in initHeaderFragment, with the same safe-cast rule as the bottom
     * bar.
     */
    @JvmField var headerFragment: MainHeaderFragment? = null
    /**
     * Built on first access with this activity as its argument, then reused.
     */
    val voiceMemoDictionary: VoiceMemoDictionary by lazy { createVoiceMemoDictionary() }
    /**
     * Backed by the private shared preferences file "coremio-entry"; being lazy, it is created on
     * first use, after the activity has a context.
     */
    private val coremioStore by lazy {
        CoremioEntryStore(getSharedPreferences("coremio-entry", Context.MODE_PRIVATE))
    }
    private val coremioQuery by lazy {
        // The target is passed as a lambda rather than a value, so every query reads
        // coremioTargetNow() at that moment and follows account or binding changes.
        ChatQueryController(coremioStore, lifecycleScope) { coremioTargetNow() }
    }
    /**
     * Created by the activity viewModels delegate on first access and kept across configuration
     * changes.
     */
    val viewModel: MainViewModel by viewModels { createViewModelFactory() }
    val updateViewModel: UpdateViewModel by viewModels()
    lateinit var noteAdapter: NoteListAdapter
    /**
     * Set only after a successful bind in bindDesktopDevice, paired with
     * cachedDesktopDevicesOwnerAuid so the cache can be tied to the account that made it.
     * The select callback compares against this id, so picking the device that is already bound
     * only dismisses the dialog and does not bind again.
     */
    var cachedBoundDesktopDeviceId: String? = ""
    /**
     * Device list from the last successful refresh. With the two fields below it records which
     * device was bound and which account owned the data; renderDesktopStatus looks up the bound
     * device's name and version here.
     * These devices are read only while cachedDesktopDevicesOwnerAuid equals currentAuid(), so a
     * list fetched for one account is never shown for another.
     */
    var cachedDesktopDevices: List<DesktopDevice>? = null
    /**
     * Records which account the cached devices belong to; null means nothing is cached.
     */
    var cachedDesktopDevicesOwnerAuid: String? = null
    private lateinit var cameraHelper: PhotoCapture
    val desktopScrollVisibility by lazy {
        // Threshold is 24dp converted to pixels and truncated; for example a density of 2.75 gives
        // 66 pixels.
        DesktopScrollVisibility((24f * resources.displayMetrics.density).toInt())
    }
    private var desktopStatusAnimator: ObjectAnimator? = null
    var desktopStatusVisible = false
    /**
     * Replaced through withDevice after a bind and drawn by renderDesktopStatus.
     */
    var desktopStatus = DesktopStatus()
    /**
     * Holds the AuthRepository object itself, and isBound reads its isLoggedIn flag on every call.
     */
    val authRepository = AuthRepository.getInstance()
    val noteSyncService by lazy { createNoteSyncService() }
    val diagnosticsRepository by lazy { DiagnosticsUploader(applicationContext) }
    val recordingAccount: MutableStateFlow<String?> = MutableStateFlow(null)
    val recordingSummaries = AndroidUtils.wrapNullable<Pair<String?, Map<String, AppConfig>>>(Pair(null, emptyMap()))
    /**
     * The most recent setup dialog; showRecordingSetup checks isShowing on it to avoid stacking
     * dialogs.
     */
    private var recordingSetup: RecordingSetupDialog? = null
    /**
     * Released in onDestroy, which skips the release when it was never built.
     */
    lateinit var meetingHighlightsCapture: HighlightContext
    private var typingNoteNow: Boolean = false
    /**
     * Stays null until the posted lookup in initBottomBarFragment runs, and stays null if the
     * container holds some other fragment type, because the cast is a safe cast.
     */
    private var bottomBarFragment: BottomBarFragment? = null
    private lateinit var swipeCallback: SwipeHelper
    private lateinit var recordingRecoveryService: RecordingRecovery
    var handledRecordingExpiry: AccountRecord? = null
    var recordingFinish: RecordingFinish? = null
    /**
     * Set once a start attempt passes the busy check, and cleared on permission denial or when
     * `handleStartRecordingAction` begins.
     */
    private var recordingPermissionPending = false
    /**
     * Kept so that a new authorization dialog is refused while this one reports isShowing.
     */
    private var recordingAuthorizationDialog: MessageDialog? = null
    /**
     * The legacy notes prompt last shown; promptAccountSwitch shows no other while it reports isShowing.
     */
    internal var legacyNotesPrompt: MessageDialog? = null
    /**
     * The dialog and the panel are kept together so repeated renders update one open panel instead
     * of stacking new ones.
     */
    private var deviceManagementDialog: MessageDialog? = null
    private var deviceManagementView: SetupPanel? = null
    private lateinit var filePickerHelper: FileInfoResolver
    /**
     * These lateinit helpers must be assigned before the posted bottom bar block runs, since that
     * block reads audioRecorderManager and meetingHighlightsCapture; reading one earlier throws
     * UninitializedPropertyAccessException.
     * Built in onCreate and handed to HighlightContext as its dateFormatter.
     */
    lateinit var imagePickerHelper: ImagePickerHelper
    var coremioTarget: String? = null
    /**
     * Shared with listenToCoremioEntry to avoid adding a second listener for the same account.
     */
    private var coremioListening = false
    private var coremioAccount: String? = null
    /**
     * Either flag makes bindDesktopDevice return at once. isSelectingDesktop is cleared only
     * inside its response callback.
     */
    private var isRefreshingDesktopDevices = false
    /**
     * While true, refreshDesktopDevices returns at once without fetching.
     */
    private var isSelectingDesktop = false
    /**
     * Set to true in submitFeedback before its coroutine starts; both showFeedbackReport and
     * submitFeedback check it so that a second submission is refused while one is running.
     */
    var isSubmittingFeedback = false
    /**
     * Like a non-empty webModals, a visible keyboard forces floatingNavigationInset to zero.
     */
    private var keyboardVisible = false
    /**
     * Larger of the navigation-bar and keyboard bottom insets, recorded by
     * `applyBottomControlsInsets` just before `placePageContainer()` runs.
     */
    private var navigationBottomInset = 0
    /**
     * Pending fields below are consumed by the binding result callback, which reads and resets
     * them on every result.
     * Holds the destination that selectDestination could not apply because isBound() was false.
     */
    private var pendingDestination: NavigationDestination? = null
    /**
     * Pending requests that survive recreation: onSaveInstanceState writes the shortcut id, the
     * capture name, and the recording mode and language.
     */
    private var pendingLauncherShortcut: LauncherShortcut? = null
    /**
     * The three pending values below are filled from the saved bundle at the start of onCreate.
     */
    private var pendingNavigationCapture: NavigationCapture? = null
    /**
     * Holds the capture options and the auid that was current when consent was requested, so
     * onPlaybackConsentResult can drop a result that arrives after the auid changed.
     * Holds the capture options and account id between launching the consent intent and its
     * result, and is cleared again if the launch throws.
     */
    private var pendingPlaybackConsent: Pair<CaptureOptions, String>? = null
    /**
     * Used once by `handleStartRecording` and then cleared; when null, that method builds default
     * options.
     * Written by the setup dialog's confirm callback just before the bottom bar's start callback
     * is invoked.
     */
    private var pendingRecordingOptions: CaptureOptions? = null
    var pendingScrollToTop = false
    /**
     * Note whose sync was put off because the sync service first needed binding.
     */
    private var pendingSyncNoteId: String? = null
    var personalUnbindInProgress = false
    /**
     * Remembers a request to show the dialog that arrived while a refresh was running, so the
     * running refresh honours it when it completes.
     */
    private var presentDevicesAfterRefresh = false
    /**
     * Editor whose page is relaid out with `updateLayout(false)` on every global layout pass; when
     * null, that step is skipped.
     * Reassigned on every renderNavigation to the page being shown, or null when the root list or
     * nothing is visible.
     * When this editor's navigator is on the "settings" route, the bottom controls are hidden as
     * well.
     * Read by floatingNavigationInset and isWechatSettingsPage; when it is null there is no inset
     * and the settings check fails.
     * Compared by identity with a request's source host, so requests from any other editor host
     * are ignored.
     */
    private var visibleEditor: RecordingPageFragment? = null
    /**
     * LinkedHashSet keeps modals in insertion order.
     * A non-empty set counts as an overlay being shown, both for page layout and for shortcut
     * handling.
     * Bottom controls are hidden while this set holds any entry; see updateBottomControls.
     * Owners of presented web modals; as a set, adding the same owner twice keeps one entry and a
     * single removal clears it.
     */
    private val webModals = linkedSetOf<Any>()
    // The workspace's hub, read at each use: a rebind on this screen (Sign in again) replaces it.
    val chatHubService get() = ChatHub.Companion.getInstance(applicationContext)
    /**
     * Launched with 0 from the share path and with 4 from the sync path.
     * Launched with 2 when recording is started while unbound, and with 0 from the header's
     * bind-now action.
     * When no binding exists, openNewNote launches this with the argument 3 instead of opening an
     * editor.
     * Launched with a small integer request code whenever an action needs binding that is absent;
     * every caller returns right after launching.
     */
    // The result code selects the action that was waiting for the account to be bound.
    private val bindValueLauncher = registerForActivityResult(ContractFactory(8)) { onBindResult(it) }

    // Also run by a screen that a binding started again, with the request the old one handed on.
    private fun onBindResult(result: ContractFactory.Result) {
        val pendingCapture = pendingNavigationCapture
        // Copied to locals first so the values survive the reset on the next lines.
        val destinationAfterBinding = pendingDestination
        // Cleared before any early return, so a denied or unbound result cannot leave a stale
        // capture or destination for the next launch.
        pendingNavigationCapture = null
        pendingDestination = null
        // Dropping the options on denial means a later code-2 result shows the setup dialog
        // instead of starting a recording with old options.
        if (!result.granted) {
            pendingRecordingOptions = null
        }
        // Runs even on denial, so user state is refreshed whatever the outcome.
        refreshUserState()
        // A new binding is another account: the screen starts again in the bound one, which goes on
        // with the request that waited for it (under the keys a recreated screen reads it from).
        if (startAgainIfWorkspaceChanged {
                if (result.granted) putExtra(BindValueActivity.EXTRA_SOURCE, result.requestCode).putExtra(KEY_PENDING_NAVIGATION_CAPTURE, pendingCapture?.name)
                    .putExtra(KEY_PENDING_RECORDING_MODE, pendingRecordingOptions?.mode?.name).putExtra(KEY_PENDING_RECORDING_LANGUAGE, pendingRecordingOptions?.language?.code)
                    .putExtra(KEY_PENDING_DESTINATION, destinationAfterBinding?.name)
            }) return
        if (!result.granted || !isBound()) return
        // A pending capture takes priority over the request code. For example, a code-2 result
        // with a pending capture dispatches the capture and starts no recording.
        if (pendingCapture != null) {
            // If currentCaptureTarget returns null, the capture is dropped silently.
            if (isBound()) currentCaptureTarget()?.let {
                dispatchCapture(pendingCapture, it, true)
            }
            return
        }
        when (result.requestCode) {
            1 -> openCaptureMenu()
            // Code 2 starts recording directly when options were saved before binding. Otherwise
            // it opens the setup dialog to collect them.
            2 -> if (pendingRecordingOptions != null) {
                handleStartRecording()
            } else {
                showRecordingSetup()
            }
            3 -> {
                scrollToTop()
                // Each new note gets a fresh random UUID as its id.
                NoteEditorActivity.startNewNote(this, UUID.randomUUID().toString(), true, null)
            }
            4 -> {
                // Syncs the one note that was waiting, clears it, then schedules all dirty notes
                // whether or not an id was pending.
                pendingSyncNoteId?.let(noteSyncService::syncNote)
                pendingSyncNoteId = null
                noteSyncService.scheduleDirtyNotes()
            }
            // Falls back to CHAT when no destination was saved.
            5 -> selectDestination(destinationAfterBinding ?: NavigationDestination.CHAT)
            6 -> openConnectors()
        }
    }

    // Once the account's workspace is another than the screen's (a binding), the screen starts
    // again in it, as an account switch does (RecoveryDialogs), with what [handOn] puts on its
    // intent; the hub of the screen's workspace goes. False while the workspace is the screen's.
    private fun startAgainIfWorkspaceChanged(handOn: Intent.() -> Unit = {}): Boolean {
        if (isWorkspaceCurrent() || isFinishing) return false
        ChatHub.Companion.clearCacheInstance(workspace.context)
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).apply(handOn))
        finish()
        return true
    }
    /**
     * Reads binding when first accessed, so it must not be touched before binding is assigned.
     */
    private val destinationButtons by lazy {
        mapOf(
            NavigationDestination.CHAT to binding.btnHomeChat,
            NavigationDestination.COREMIO to binding.tabCoremio,
            NavigationDestination.WORKSPACE to binding.tabWorkspace,
            NavigationDestination.RECORD to binding.tabRecord,
            NavigationDestination.KNOWLEDGE to binding.tabKnowledge
        )
    }
    /**
     * Hands the user's answer to the consent prompt to onPlaybackConsentResult, which reads the
     * options saved in pendingPlaybackConsent.
     */
    private val playbackConsentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onPlaybackConsentResult(result)
    }
    /**
     * Registered on the adapter in initRecyclerView, so it is notified of every adapter data
     * change.
     * Unregistered from noteAdapter in onDestroy.
     */
    private val scrollObserver = ScrollObserver(this)
    var desktopStatusFailed = false
    /**
     * desktopStatusKnown is set after a successful device refresh and desktopStatusFailed after a
     * failed one; renderDesktopStatus chooses its reason text and icon from them.
     */
    var desktopStatusKnown = false
    /**
     * confirmedDesktopId is evaluated on each call, so meeting sync follows binding changes
     * without being recreated.
     */
    internal val desktopMeetings by lazy {
        // Its desktop calls go to the bound desktop of the current account (no call without one).
        MeetingNoteSync { method, params -> voiceMemoTarget()?.let { SendRemoteRequest(it, method, params, this) } }
    }
    val meetingTarget = AndroidUtils.wrapNullable("")
    /**
     * Set to true only while the signed-in user is at the root of a destination.
     */
    val recordingListVisible = AndroidUtils.wrapNullable(false)
    val remoteAccess: RemoteAccess
        get() = (application as BrironexApp).remoteAccess

    /**
     * Exhaustive when, so every ToolMode maps to exactly one string.
     */
    private fun analyticsValue(filter: ToolMode): String {
        return when (filter) {
            ToolMode.All -> FILTER_ALL
            ToolMode.Favorites -> FILTER_FAVORITE
            ToolMode.Audio -> FILTER_AUDIO
            ToolMode.Images -> FILTER_IMAGES
            ToolMode.Notes -> FILTER_NOTES
            ToolMode.Files -> FILTER_FILES
        }
    }

    /**
     * Binds the phone to a desktop device through the chat hub. On success it updates the status,
     * re-fetches the device list and records the bound id in the cache.
     */
    private fun bindDesktopDevice(desktopDeviceId: String) {
        // Only one select or refresh may be in flight. Later taps are ignored, not queued.
        if (isSelectingDesktop || isRefreshingDesktopDevices) return
        isSelectingDesktop = true
        // Captured so a reply that arrives after an account switch can be recognised and
        // discarded.
        val auidAtRequest = currentAuid()
        chatHubService.selectDesktop(HashUtils.singleJson("desktop_device_id", desktopDeviceId)) { raw: String ->
            val jsonLike = raw.runCatching(::JSONObject).getOrNull()
            // Only an exact code of 200 counts as success.
            val bound = jsonLike?.optInt("code") == 200
            // The message falls back from "message" to "data.error" to the generic string. For
            // example, {"code":500,"message":"","data":{"error":"busy"}} yields "busy".
            val message = jsonLike?.optString("message").orEmpty().ifBlank {
                jsonLike?.optJSONObject("data")?.optString("error").orEmpty()
            }.ifBlank { getString(R.string.request_failed) }
            runOnUiThread {
                // Cleared before the lifecycle check so every reply frees the guard.
                isSelectingDesktop = false
                if (isFinishing || isDestroyed) return@runOnUiThread
                // If the account changed, the cache is cleared and the reply is otherwise ignored.
                if (auidAtRequest != currentAuid()) {
                    clearDesktopDeviceCache(true)
                    return@runOnUiThread
                }
                if (bound) {
                    // The device name comes from the cached list. It is empty when the id is not
                    // cached.
                    desktopStatus = desktopStatus.withDevice(
                        desktopDeviceId,
                        cachedDesktopDevices?.firstOrNull { it.id == desktopDeviceId }?.name.orEmpty(),
                        false
                    )
                    // Marked unknown so the status shows as provisional until
                    // refreshDesktopDevices brings fresh data.
                    desktopStatusKnown = false
                    renderDesktopStatus()
                    refreshDesktopDevices(false)
                    cachedBoundDesktopDeviceId = desktopDeviceId
                    cachedDesktopDevicesOwnerAuid = auidAtRequest
                    ToastUtils.showSuccessToast(this, getString(R.string.desktop_bind_success))
                } else {
                    // The failure toast embeds the resolved message from the fallback chain above.
                    ToastUtils.showErrorToast(this, getString(R.string.desktop_bind_failed, message))
                }
            }
        }
    }

    /*
     * Hosts the app's main screen and ties navigation, capture actions, desktop-device state and
     * account-bound dialogs to the signed-in account. The desktop binding is read from the status JSON
     * of chatHubService, and confirmedDesktopId feeds the chat query target, capture upload targets
     * and meeting note sync through lambdas, so each use sees the current binding. The cached desktop
     * devices and status belong to one account, recorded in cachedDesktopDevicesOwnerAuid, and are
     * reset together when that account changes. The recording-finish and unbind flows recheck
     * lifecycle and account state before acting, because their dialogs can outlive the state they were
     * opened for.
     */
    private fun clearDesktopDeviceCacheIfAccountChanged() {
        // A null owner skips clearing; a non-null owner with a signed-out user (currentAuid null)
        // counts as an account change.
        if (cachedDesktopDevicesOwnerAuid != null && cachedDesktopDevicesOwnerAuid != currentAuid()) {
            clearDesktopDeviceCache(dismissDialog = true)
        }
    }

    private fun clearDesktopDeviceCache(dismissDialog: Boolean = false) {
        presentDevicesAfterRefresh = false
        desktopStatus = DesktopStatus()
        desktopStatusKnown = false
        desktopStatusFailed = false
        // Status fields are reset before the redraw, so the view shows the unknown state rather
        // than the previous account's status.
        renderDesktopStatus()
        cachedDesktopDevices = null
        cachedBoundDesktopDeviceId = ""
        cachedDesktopDevicesOwnerAuid = null
        if (dismissDialog) {
            deviceManagementDialog?.dismiss()
        }
    }

    private fun buildSharedFileTitle(fileInfo: ShareFileInfo, extension: String, mimeType: String): String {
        // Falls back to a string resource when the display name is blank.
        return fileInfo.displayName.takeIf { it.isNotBlank() } ?: getString(R.string.import_audio_source_type)
    }

    private fun buildSharedTextTitle(intent: Intent, text: String): String {
        // Without an explicit title, derive one from the text with markup and links removed
        val title = intent.getStringExtra(Intent.EXTRA_TITLE)?.takeIf { it.isNotBlank() }
            ?: text.replace(Regex("<[^>]+>"), " ")
                .replace(Regex("https?://\\S+"), " ")
                .replace(Regex("\\s+"), " ")
                .trim()
        return sanitizeSharedTitle(title).takeIf { it.isNotBlank() } ?: getString(R.string.shared_content_title)
    }

    private fun buildFallbackShareFileInfo(uri: Uri): ShareFileInfo {
        // The last segment can still contain '/' or ':'; "document/image:42" becomes "image:42"
        // and then "42".
        val displayName = uri.lastPathSegment
            ?.substringAfterLast('/')
            ?.substringAfterLast(':')
            ?.takeIf { it.isNotBlank() }
        val mimeType = contentResolver.getType(uri)
        val extension = mimeType?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        // Without a usable name, a timestamp-based name is built, with the MIME-derived extension
        // when there is one.
        val resolvedDisplayName = displayName
            ?: if (extension != null && extension.isNotBlank()) {
                "shared-${System.currentTimeMillis()}.$extension"
            } else {
                "shared-${System.currentTimeMillis()}"
            }
        // Requiring dotIndex > 0 treats a leading-dot name such as ".env" as having no extension,
        // so the MIME-derived extension is used; "report.final.pdf" splits into "report.final" and
        // "pdf".
        val dotIndex = resolvedDisplayName.lastIndexOf('.')
        val baseName = if (dotIndex > 0) resolvedDisplayName.substring(0, dotIndex) else resolvedDisplayName
        val fileExtension = if (dotIndex > 0) resolvedDisplayName.substring(dotIndex + 1) else extension.orEmpty()
        return ShareFileInfo(
            resolvedDisplayName,
            baseName,
            fileExtension
        )
    }

    private fun canOpenCaptureMenu(): Boolean {
        // Blocks opening after state is saved, when fragment transactions would fail, and while
        // the sheet is already showing.
        return !supportFragmentManager.isStateSaved &&
            supportFragmentManager.findFragmentByTag("MoreActionBottomSheet") == null
    }

    private fun deviceDisplayName(device: DesktopDevice): String {
        // An id of "abc123456789" gives "Desktop 456789"; a blank id gives "Desktop device".
        return device.name.ifBlank {
            "Desktop ${device.id.takeLast(6).ifBlank { "device" }}"
        }
    }

    private fun deviceMetadataSubtitle(device: DesktopDevice): String {
        // Blank parts are dropped, so model "Mac" with a blank OS version yields just "Mac".
        return listOf(device.model, device.osVersion)
            .map(String::trim)
            .filter(String::isNotBlank)
            .joinToString(" · ")
    }

    private fun boundDesktop(): String {
        val status = chatHubService.bindingState()
        // A missing desktop_binding object or field yields an empty string, which
        // confirmedDesktopId turns into null.
        return status.optJSONObject("desktop_binding")?.optString("desktop_device_id").orEmpty()
    }

    private fun entryAccount(): String {
        // Empty when not bound, so the chat entry key carries no account until binding exists.
        return if (isBound()) currentAuid() ?: "" else ""
    }

    /**
     * Shape is "account:desktop", e.g. "u1:d9"; when unbound and without a desktop it is just ":".
     */
    fun coremioTargetNow(): String = entryAccount() + ":" + (confirmedDesktopId() ?: "")

    fun currentAuid(): String? {
        return SecureStorage.getWorkspaceCode()?.takeIf { it.isNotBlank() }
    }

    private fun currentCaptureTarget(): CaptureUploadTarget? {
        // No signed-in account means no capture target; the desktop id may still be null.
        val account = currentAuid() ?: return null
        return CaptureUploadTarget(account, confirmedDesktopId(), null)
    }

    private fun confirmedDesktopId(): String? = boundDesktop().takeIf { it.isNotBlank() }

    private fun currentUploadFollowup(source: NoteEditorHost): RecordingPageFragment? {
        // The page check uses identity, and every condition must hold, so a paused, replaced or
        // state-saved editor yields null.
        return visibleEditor?.takeIf {
            it.page === source &&
                    it.isResumed &&
                    isCurrentPage(it) &&
                    !supportFragmentManager.isStateSaved &&
                    source.isUploadFollowupActive()
        }
    }

    // Only runs while bound and for the account the target was created for.
    private fun dispatchCapture(
        action: NavigationCapture,
        target: CaptureUploadTarget,
        fromNavigation: Boolean = false
    ) {
        if (!isBound() || target.account != currentAuid()) return
        when (action) {
            NavigationCapture.NOTE -> openNewNote(fromNavigation)
            NavigationCapture.UPLOAD_IMAGE -> {
                // Analytics is recorded only for image uploads and file selection, before the
                // handler runs.
                Analytics.logClickEvent("capture_upload_image", emptyMap())
                handleUploadImage(target, fromNavigation)
            }

            NavigationCapture.TAKE_PHOTO -> {
                if (fromNavigation) {
                    handleCameraCapture(target)
                } else {
                    handleTakePhoto(target)
                }
            }

            NavigationCapture.SELECT_FILES -> {
                Analytics.logClickEvent("capture_select_files", emptyMap())
                handleSelectFiles(target, fromNavigation)
            }
        }
    }

    suspend fun chooseRecordingCorrection(): SessionStateResult {
        // Returns SKIP without showing anything unless the activity is at least resumed and not
        // finishing or destroyed.
        if (isFinishing || isDestroyed || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return SessionStateResult.SKIP
        }
        // Suspends until the dialog is dismissed; the result is whatever dialog.result holds at
        // dismissal.
        return suspendCancellableCoroutine { continuation ->
            val onResult: (SessionStateResult) -> Unit = { result ->
                recordingFinish = null
                if (continuation.isActive) continuation.resume(result)
            }
            val dialog = RecordingFinish(this)
            val pageView = RecordingSetupWebView(
                dialog.context,
                mapOf("view" to "finish", "lang" to AndroidUtils.currentLanguage(this)),
                dialog::receive,
                dialog::showFallback
            )
            dialog.webView = pageView
            dialog.setContentSheetView(dialog.dpToPx(280), pageView)
            dialog.setOnShowListener { dialog.onShown() }
            dialog.setOnDismissListener { onResult(dialog.result) }
            recordingFinish = dialog
            // Dismissal is posted to the UI thread because the cancellation handler can run on any
            // thread.
            continuation.invokeOnCancellation { runOnUiThread { dialog.dismiss() } }
            dialog.show()
        }
    }

    fun confirmPersonalUnbind() {
        val config = SecureStorage.getConfig()
        val currentAccount = config.currentAccount
        // Without stored credentials the flow ends silently.
        val credentials = TokenManager.loadCredentials() ?: return

        // Proceeds only for an account with no userId whose device id matches the stored
        // credentials, in the current workspace, with no unbind already running.
        if (personalUnbindInProgress ||
            currentAccount.activeAccountId != null ||
            currentAccount.personalId != credentials.auid ||
            !isWorkspaceCurrent()
        ) {
            return
        }

        // The account and binding must still be the ones the dialogs were opened for
        fun isCurrent(): Boolean {
            if (config.isCurrent(currentAccount) && isWorkspaceCurrent()) {
                val latest = TokenManager.loadCredentials()
                if (latest != null && latest.isSameSession(credentials)) {
                    return true
                }
            }
            return false
        }

        fun unbind(primaryChoice: Boolean) {
            // State is rechecked at click time, and the flag blocks overlapping unbinds; finally
            // resets it even when the call fails or is cancelled.
            if (!personalUnbindInProgress && isCurrent()) {
                personalUnbindInProgress = true
                lifecycleScope.launch {
                    try {
                        remoteAccess.unbindPersonal(this@MainActivity, credentials, primaryChoice, ::isCurrent)
                    } finally {
                        personalUnbindInProgress = false
                    }
                }
            }
        }

        Analytics.logClickEvent("unbind", emptyMap())
        Dialogs.showConfirmDialog(
            activity = this,
            title = getString(R.string.brironex_unbind_title),
            message = getString(R.string.brironex_unbind_message),
            positiveLabel = getString(R.string.brironex_unbind_confirm),
            negativeLabel = null,
            positiveAction = {
                if (isCurrent()) {
                    // The second dialog's buttons choose the primaryChoice passed to unbind: true
                    // for positive, false for negative.
                    Dialogs.showConfirmDialog(
                        activity = this,
                        title = getString(R.string.unbind_clear_title),
                        message = getString(R.string.unbind_clear_message),
                        positiveLabel = getString(R.string.unbind_clear_confirm),
                        negativeLabel = getString(R.string.unbind_keep_data),
                        positiveAction = { unbind(true) },
                        negativeAction = { unbind(false) }
                    )
                }
            }
        )
    }

    private suspend fun convertHeicToJpeg(heicUri: Uri): Uri? {
        // Below API 28 this logs and returns null, so no converted image is produced.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Logger.w("HEIC decoding requires Android 9+ (API 28), current: ${Build.VERSION.SDK_INT}")
            return null
        }
        return withContext(Dispatchers.IO) {
            // Conversion runs on the IO dispatcher, keeping decoding off the main thread.
            noteSyncService.convertHeicToJpeg(heicUri)
        }
    }

    private fun dp(value: Int): Int {
        // Truncates toward zero; 10 at a density of 1.5 gives 15.
        return (value * resources.displayMetrics.density).toInt()
    }

    private fun exportLogs() {
        // Runs in lifecycleScope, so the export is cancelled if the activity is destroyed first.
        lifecycleScope.launch { runMainActivityCase(this@MainActivity, 0) }
    }

    /*
     * Main screen activity that turns incoming content into notes and drives a few screen actions.
     * Shared content arrives either as one URI through handleFileShare or as a batch through
     * handleMultipleShare. Both read a name and extension with getShareFileInfo, choose an image
     * upload or a document import by MIME type and extension, then schedule the new note for sync,
     * scroll to the top and show a toast. Both suspend functions stop early unless isBound and
     * isWorkspaceCurrent hold. A VIEW intent whose data parses is forwarded to the QR scan screen, a
     * chooser dialog routes a capture target to photo or video, and a pause or resume toggle drives
     * the recording controller and its notification.
     */
    /**
     * Shows a two-item chooser and passes the same target to whichever capture handler is picked;
     * the photo path is called with true as its second argument.
     */
    private fun handleCameraCapture(target: CaptureUploadTarget) {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.choose_capture_method)

            setItems(
                arrayOf(
                    getString(R.string.capture_photo),
                    getString(R.string.capture_video)
                ),
                // First item takes a photo, the second records a video
                DialogInterface.OnClickListener { _, which ->
                    if (which == 0) {
                        handleTakePhoto(target, true)
                    } else {
                        handleRecordVideo(target)
                    }
                }
            )

        }.create().show()
    }

    /**
     * Reads the display name through the content resolver and splits it at its last dot. A null
     * cursor, an empty cursor, a missing _display_name column or a null
     * name all make the use block yield null, so the elvis falls through to
     * buildFallbackShareFileInfo; a thrown exception is logged and takes the same fallback.
     */
    private fun getShareFileInfo(uri: Uri): ShareFileInfo? {
        return try {
            contentResolver.query(uri,null,null,null,null)?.use { cursor ->
                if (!cursor.moveToFirst()) {
                    return@use null
                }

                val displayNameIndex = cursor.getColumnIndex("_display_name")
                val displayName = if (displayNameIndex >= 0) {
                    cursor.getString(displayNameIndex)
                } else {
                    null
                }

                if (displayName == null) {
                    return@use null
                }

                val extensionSeparator = displayName.lastIndexOf('.')
                // Only a position above zero splits the name; zero or a negative value keeps the
                // whole name as the title with an empty extension. For example, a returned
                // position of 6 on report.pdf gives title report and extension pdf, while a name
                // that starts with the dot stays whole.
                val title =
                    if (extensionSeparator > 0) {
                        displayName.substring(0, extensionSeparator)
                    } else {
                        displayName
                    }
                val extension =
                    if (extensionSeparator > 0) {
                        displayName.substring(extensionSeparator + 1)
                    } else {
                        ""
                    }

                ShareFileInfo(
                    displayName,
                    title,
                    extension
                )
            } ?: buildFallbackShareFileInfo(uri)

        } catch (e: Exception) {
            Timber.e(e, "Failed to get file info: $uri")
            buildFallbackShareFileInfo(uri)
        }
    }

    // Opens the QR scan screen when the link carries a payload that parses
    private fun handleBindDeepLink(intent: Intent): Boolean {
        // Any action other than ACTION_VIEW returns false and leaves the intent unhandled here.
        if (intent.action != Intent.ACTION_VIEW) {
            return false
        } else {
            val data = intent.dataString
            // The parse result is discarded; only whether d63.M throws decides the outcome, and
            // the scan screen receives the raw data string, not a parsed value.
            if (data != null && runCatching { QrPayloadParser.parse(data) }.exceptionOrNull() == null) {
                startActivity(
                    Intent(this, ScanQRCodeActivity::class.java)
                        .putExtra("binding_payload", data))
                return true
            } else {
                return false
            }
        }
    }

    /**
     * Imports one shared URI and does nothing when the binding or workspace check fails or no file
     * info comes back. Errors from conversion, upload or import are logged and shown as an error
     * toast, so no exception reaches the caller.
     */
    suspend fun handleFileShare(uri: Uri, mimeType: String) {
        if (!isBound() || !isWorkspaceCurrent()) return

        val fileInfo = getShareFileInfo(uri) ?: return

        val rawTitle = fileInfo.displayName
        // Lowercased so that JPG and jpg match the same image set and document list.
        val extension = fileInfo.extension.lowercase()
        val title = buildSharedFileTitle(fileInfo, extension, mimeType)

        try {
            when {
                mimeType.startsWith("image/") || MimeTypes.ImageExtensions.contains(extension) -> {
                    // When conversion yields null the original URI is uploaded; captureSource and
                    // originUri always keep the original URI, even after conversion.
                    val uploadUri = if (requiresHeifConversion(extension, mimeType)) {
                        convertHeicToJpeg(uri) ?: uri
                    } else {
                        uri
                    }
                    val noteId = workspace.noteRepository().uploadCapture(
                        imageUri = uploadUri,
                        title = title,
                        capturedAt = System.currentTimeMillis(),
                        captureSource = uri.toString(),
                        originUri = uri
                    )

                    scheduleSharedNoteForSync(noteId)
                    scrollToTop()
                    ToastUtils.showSuccessToast(this, getString(R.string.shared_image_imported))
                }
                // Office and PDF extensions take the import path, as does every other type in the
                // else branch, and both show the same toast.
                listOf("pptx", "ppt", "docx", "doc", "pdf").contains(extension) -> {
                    val noteId = workspace.noteRepository().importUri(
                        contentUri = uri,
                        title = title,
                        rawTitle = rawTitle,
                        extension = extension,
                        captureSource = uri.toString()
                    )

                    scheduleSharedNoteForSync(noteId)
                    scrollToTop()
                    ToastUtils.showSuccessToast(this, getString(R.string.shared_file_imported))
                }
                else -> {
                    val noteId = workspace.noteRepository().importUri(
                        contentUri = uri,
                        title = title,
                        rawTitle = rawTitle,
                        extension = extension,
                        captureSource = uri.toString()
                    )

                    scheduleSharedNoteForSync(noteId)
                    scrollToTop()
                    ToastUtils.showSuccessToast(this, getString(R.string.shared_file_imported))
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to process shared file: $uri")
            ToastUtils.showErrorToast(this, getString(R.string.shared_file_failed))
        }
    }

    suspend fun handleMultipleShare(intent: Intent) {
        val uris = sharedUris(intent)
        if (uris.isEmpty()) return
        var successCount = 0

        // The binding check repeats for each URI, and the plain return leaves the whole function,
        // so an unbind partway through a batch shows neither toast, even for files already
        // imported.
        uris.forEach { uri ->
            if (!isBound() || !isWorkspaceCurrent()) return

            try {
                // Falls back to a generic binary type when the resolver reports none, so such a
                // file reaches the image branch only if its extension is in the image set.
                val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"

                // A null file info skips this URI without counting it.
                val fileInfo = getShareFileInfo(uri) ?: return@forEach

                val rawTitle = fileInfo.displayName
                val extension = fileInfo.extension.lowercase()
                val title = buildSharedFileTitle(fileInfo, extension, mimeType)

                when {
                    mimeType.startsWith("image/") || MimeTypes.ImageExtensions.contains(extension) -> {
                        val uploadUri = if (requiresHeifConversion(extension, mimeType)) {
                            convertHeicToJpeg(uri) ?: uri
                        } else {
                            uri
                        }
                        val noteId = workspace.noteRepository().uploadCapture(
                            imageUri = uploadUri,
                            title = title,
                            capturedAt = System.currentTimeMillis(),
                            captureSource = uri.toString(),
                            originUri = uri
                        )

                        // Only a non-null note id counts as a success and is scheduled.
                        if (noteId != null) {
                            scheduleSharedNoteForSync(noteId)
                            successCount++
                        }
                    }
                    else -> {
                        val noteId = workspace.noteRepository().importUri(
                            contentUri = uri,
                            title = title,
                            rawTitle = rawTitle,
                            extension = extension,
                            captureSource = uri.toString()
                        )

                        if (noteId != null) {
                            scheduleSharedNoteForSync(noteId)
                            successCount++
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure on one URI is logged and the loop moves on to the next.
                Timber.e(e, "Failed to process shared file: $uri")
            }
        }

        // Skipped and failed files both count as not imported
        if (successCount < uris.size) {
            ToastUtils.showErrorToast(this, getString(R.string.shared_file_failed))
        }

        // Both toasts can appear: with three URIs and two imports, the error toast shows first,
        // then the success toast reports 2.
        if (successCount > 0) {
            scrollToTop()
            ToastUtils.showSuccessToast(
                this, getString(R.string.shared_files_imported, successCount)
            )
        }
    }

    private fun handlePauseResumeRecording() {
        // Reads the current value of the controller's state flow once, and the action depends on
        // that snapshot.
        val currentState = audioRecorderManager.stateTracker.value
        when (currentState) {
            RecordingState.RECORDING -> {
                audioRecorderManager.pause()
                // The notification flag is true after pausing and false after resuming; every
                // other state is ignored.
                updateRecordingNotification(true)
            }
            RecordingState.PAUSED -> {
                audioRecorderManager.resume()
                updateRecordingNotification(false)
            }
            else -> { }
        }
    }

    /*
     * Main activity that routes the app's user actions. Video capture and audio recording first pass
     * runtime-permission checks through XXPermissions, then go to the camera helper or to the
     * recording service and controller. Incoming share and view intents, and sync taps on notes, first
     * check binding and launch `bindValueLauncher` when it is missing. A sync tap then picks between
     * retrying highlight delivery, retrying desktop processing, or syncing the note. Window insets
     * decide whether bottom navigation hides while typing, and set margins and paddings. The insets
     * listener writes `keyboardVisible`, `typingNoteNow` and `navigationBottomInset` before it calls
     * `placePageContainer()`.
     */
    private fun handleRecordVideo(target: CaptureUploadTarget) {
        val recordVideo = { handleRecordVideoAction(target) }
        // If CAMERA is already granted, no dialog is shown; after a request, capture runs only
        // when every permission was granted, and a denial does nothing.
        if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            recordVideo()
            return
        }
        XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                if (allGranted) recordVideo()
            }
        })
    }

    private fun handleRecordVideoAction(target: CaptureUploadTarget) {
        // Drops the request if the current account is no longer the one the target was built for,
        // for example after it changed during the permission dialog.
        if (target.account != currentAuid()) return
        Analytics.logEvent("capture_record_video", linkedMapOf())
        val onFailed = { handleRecordVideoUnavailable() }
        val onCaptured = { uri: Uri, file: File ->
            handleRecordVideoCaptured(target, uri, file)
        }
        val context = cameraHelper.activity
        // Only one video capture at a time
        if (cameraHelper.captureListener == null) {
            // Cache file with a timestamp name, exposed through the FileProvider authority
            // `packageName + ".fileprovider"`, which must match the provider declared in the
            // manifest.
            val file = File(context.cacheDir, "VID_" + System.currentTimeMillis() + ".mp4")
            val uri: Uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            // Stored before launch so the capture result can find the uri, the file and both
            // callbacks.
            cameraHelper.captureListener = VideoCaptureRequest(uri, file, onCaptured, onFailed)
            try {
                cameraHelper.galleryLauncher.launch(uri)
            } catch (e: ActivityNotFoundException) {
                Logger.w(e, "No camera activity for video capture")
                cameraHelper.captureListener = null
                file.delete()
                onFailed()
            }
        }
    }

    private fun handleRecordVideoUnavailable() {
        ToastUtils.showTimedToast(this, null, getString(R.string.capture_video_hint), 2500L)
    }

    private fun handleRecordVideoCaptured(target: CaptureUploadTarget, uri: Uri, file: File) {
        // When the upload returns a job, the file is deleted once it completes; when it returns
        // null, the file is deleted at once, so both branches remove the cache file.
        uploadCapturedFiles(target, listOf(uri), fromNavigation = true, errorMessage = R.string.capture_video_hint, originalFiles = mapOf(uri to file))?.invokeOnCompletion { deleteRecordedVideo(file, it) } ?: file.delete()
    }

    /**
     * The throwable is ignored: the file goes whether the upload succeeded, failed or was
     * cancelled.
     */
    private fun deleteRecordedVideo(file: File, throwable: Throwable?) {
        file.delete()
    }

    private fun handleSelectFiles(target: CaptureUploadTarget, fromNavigation: Boolean) {
        filePickerHelper.pickFiles { uris ->
            handleSelectFilesAction(target, fromNavigation, uris)
        }
    }

    private fun handleSelectFilesAction(target: CaptureUploadTarget, fromNavigation: Boolean, uris: List<Uri>) {
        uploadCapturedFiles(target, uris, fromNavigation)
    }

    private fun handleShareIntent(intent: Intent) {

        // Open a workspace session, only on the desktop this app is bound to.
        if (intent.action == "ai.brironex.OPEN_WORKSPACE_SESSION") {
            // A missing or blank `session_id` ends handling.
            val sessionId = intent.getStringExtra("session_id")?.takeIf { it.isNotBlank() } ?: return
            if (!isBound()) {
                return
            }
            val desktopId = intent.getStringExtra("desktop_id").orEmpty()
            // An empty `desktop_id` matches any bound desktop; a non-blank one must equal
            // `boundDesktop()`.
            if (desktopId.isNotBlank() && desktopId != boundDesktop()) return
            returnToRoot(NavigationDestination.WORKSPACE)
            // `returnToRoot` runs first so the workspace fragment can be found by its tag; if it
            // is not there, the request is dropped.
            val editor = supportFragmentManager.findFragmentByTag("root:workspace") as? RecordingPageFragment ?: return
            val opener = editor.page.pendingScript
            if (sessionId.isBlank()) return
            // Open now if ready, else keep it until the opener is ready.
            if (opener.ready) {
                opener.deliver(sessionId)
                return
            }
            // Only one id is kept: a second intent that arrives before the opener is ready
            // replaces the first.
            opener.pending = sessionId
            return
        }

        // Only intents that carry content need binding. An https VIEW gives false here, yet it
        // still reaches `handleViewIntent` below, which ignores it.
        val requiresBinding = when (intent.action) {
            Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE -> true
            Intent.ACTION_VIEW -> intent.data?.scheme == "content"
            else -> false
        }
        if (requiresBinding && !isBound()) {
            // The intent is not retried here once binding finishes.
            bindValueLauncher.launch(0)
            return
        }
        when (intent.action) {
            Intent.ACTION_SEND -> {
                // The share handlers suspend, so they run in `lifecycleScope` and are cancelled
                // when the activity is destroyed.
                lifecycleScope.launch { handleSingleShare(intent) }
            }

            Intent.ACTION_SEND_MULTIPLE -> {
                lifecycleScope.launch { handleMultipleShare(intent) }
            }

            Intent.ACTION_VIEW -> {
                lifecycleScope.launch { handleViewIntent(intent) }
            }
        }
    }

    suspend fun handleSingleShare(intent: Intent) {
        // Streams win over text: a SEND carrying both URIs and EXTRA_TEXT takes the multiple-share
        // path, and one with neither does nothing.
        if (sharedUris(intent).isNotEmpty()) {
            handleMultipleShare(intent)
        } else if (intent.hasExtra(Intent.EXTRA_TEXT) || intent.hasExtra(Intent.EXTRA_HTML_TEXT)) {
            handleTextShare(intent)
        }
    }

    private fun handleStartRecording() {
        if (!isBound()) return
        AudioPlaybackManager.release()
        // Default options: CJK when the app language starts with "zh" (as in "zh-TW"), otherwise
        // ENGLISH_EUROPEAN, always in MEETING mode.
        val options = pendingRecordingOptions ?: CaptureOptions(
            language = if (AndroidUtils.currentLanguage(this).startsWith("zh")) TranscriptLanguage.CJK else TranscriptLanguage.ENGLISH_EUROPEAN,
            mode = RecordingMode.MEETING
        )
        // Cleared before the busy check, so pending options apply to this attempt only, even if it
        // starts nothing.
        pendingRecordingOptions = null
        if (!recordingEntryBusy()) {
            // Account captured now so `handleStartRecordingAction` can detect a change made while
            // a permission dialog was open; without one the check there refuses the start.
            val deviceId = currentAuid().orEmpty()
            recordingPermissionPending = true
            val startRecording = {
                handleStartRecordingAction(deviceId, options)
            }
            val cancelRecording = {
                recordingPermissionPending = false
            }
            if (XXPermissions.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
                // On API 33 and later, with audio already granted, notification permission is also
                // requested; recording starts only from `onGranted`, which ignores `allGranted`.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    !XXPermissions.isGranted(this, Manifest.permission.POST_NOTIFICATIONS)
                ) {
                    XXPermissions.with(this).permission(Manifest.permission.POST_NOTIFICATIONS)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                startRecording()
                            }

                            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                                recordingPermissionPending = false
                            }
                        })
                    return
                }
                startRecording()
                return
            }
            XXPermissions.with(this).permission(Manifest.permission.RECORD_AUDIO)
                .request(object : OnPermissionCallback {
                    // Starts even when `allGranted` is false; a denial only clears the pending
                    // flag.
                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                        startRecording()
                    }

                    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                        cancelRecording()
                    }
                })
        } else {
            // Recording entry is busy: refresh the bottom bar state.
            bottomBarFragment?.let {
                it.isRecordingInProgress = true
                it.updateBottomState()
            }
        }
    }

    private fun handleStartRecordingAction(deviceId: String, options: CaptureOptions) {
        recordingPermissionPending = false
        // Checked again after any permission dialog: binding, same account, and no active
        // recorder.
        if (!isBound() || deviceId != currentAuid() || audioRecorderManager.isRecording()) return
        if (options.mode == RecordingMode.PHONE_AUDIO) {
            // Phone audio asks for playback capture consent first.
            requestPlaybackConsent(options, deviceId)
            return
        }
        // Taken before the start so that a failed start stops the service only if this call
        // started it.
        val serviceRunning = RecordingService.isRunning
        val serviceIntent = Intent(this, RecordingService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, serviceIntent)
        } else {
            startService(serviceIntent)
        }
        val vocabulary = if (options.mode == RecordingMode.VOICE_MEMO) {
            // Only voice memos pass dictionary entries, after `prepare()` runs; every other mode
            // passes an empty list.
            voiceMemoDictionary.apply { prepare() }.entries
        } else {
            emptyList()
        }
        // Only MEETING mode attaches the current highlights context, and only when its account
        // matches; otherwise it is null.
        val sourceContext = (options.mode == RecordingMode.MEETING)
            .takeIf { it }
            ?.let { AppProvider.requireApp().meetingHighlights.current() }
            ?.takeIf { it.account == deviceId }
        // PHONE_AUDIO returned earlier, so this check always holds here.
        require(options.mode != RecordingMode.PHONE_AUDIO) { "Phone audio requires playback capture consent" }
        // `beginRecording` is only called from IDLE, because `&&` skips it otherwise.
        val started = audioRecorderManager.stateTracker.value == RecordingState.IDLE &&
            audioRecorderManager.startRecording(options.language, options.mode, vocabulary, sourceContext)
        if (!started) {
            if (!serviceRunning) stopService(Intent(this, RecordingService::class.java))
            ToastUtils.showTimedToast(this, NoticeType.WARNING, getString(R.string.recorder_already_active), 2500L)
            return
        }
        // The service receives the session id, name and elapsed milliseconds, with the flag false.
        audioRecorderManager.currentSession()?.let {
            RecordingServiceActions.updateRecording(
                this, it.sessionId, it.title,
                audioRecorderManager.elapsedTracker.value, false
            )
        }
    }

    private fun handleSyncClick(noteItem: NoteItem) {
        val delivery = noteItem.meetingHighlightsDelivery
        if (delivery != null) {
            // With a delivery state, only Failed acts: the retry runs in the application scope, so
            // it outlives this activity, and any other state does nothing.
            if (delivery == NoteContent.Failed) {
                val highlights = AppProvider.requireApp().meetingHighlights
                val noteId = noteItem.noteId
                highlights.app.applicationScope.launch { highlights.retryDelivery(noteId) }
                return
            }
        } else {
            // A synced note whose desktop processing is "failed" is retried unless a reprocess was
            // already requested.
            if (noteItem.syncStatus == SyncStatus.Synced && noteItem.desktopProcessing == "failed") {
                val recordingResult = noteItem.recordingResult
                if (recordingResult == null || !recordingResult.reprocessRequested) {
                    lifecycleScope.launch { retryDesktopProcessing(noteItem) }
                    return
                }
            }
            // A note with the "sync" restriction gets no analytics event and no sync.
            if (!noteItem.hasRestriction("sync")) {
                Analytics.logEvent(
                    "sync_status",
                    linkedMapOf("note_id" to noteItem.noteId, "sync_status" to analyticsValue(noteItem.syncStatus))
                )
                if (workspace.settings.enterprise) {
                    // With cloud sync on, only recording notes in NotSync or Failed are synced;
                    // other taps do nothing.
                    if (noteItem.isRecordingNote &&
                        setOf(SyncStatus.NotSync, SyncStatus.Failed).contains(noteItem.syncStatus)
                    ) {
                        noteSyncService.syncNote(noteItem.noteId)
                        return
                    }
                } else {
                    // With cloud sync off, the sync service must be bound first;
                    // `pendingSyncNoteId` keeps the note for after binding.
                    if (!noteSyncService.isBound()) {
                        // Sync resumes after binding completes.
                        pendingSyncNoteId = noteItem.noteId
                        bindValueLauncher.launch(4)
                        return
                    }
                    when (noteItem.syncStatus) {
                        SyncStatus.NotSync, SyncStatus.Failed -> {
                            noteSyncService.syncNote(noteItem.noteId)
                            return
                        }

                        else -> Unit
                    }
                }
            }
        }
    }

    private fun handleSystemBarInsets() {
        // Runs on every layout pass of the root view, not just the first.
        binding.main.viewTreeObserver.addOnGlobalLayoutListener { onMainLayout() }
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutBottomControls) { view, insets ->
            applyBottomControlsInsets(view, insets)
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.fragmentHeader) { view, insets ->
            applyHeaderInsets(view, insets)
        }
    }

    private fun onMainLayout() {
        visibleEditor?.page?.updateNavigationInsets(false)
        // Keep the note list clear of the bottom controls that overlap it.
        val overlap = (binding.rvContainer.bottom - binding.layoutBottomControls.top).coerceAtLeast(0)
        // The padding is compared first, because `updatePadding` requests a layout that would call
        // this listener again.
        if (binding.rvContainer.visibility == View.VISIBLE &&
            binding.rvNotes.paddingBottom != dp(12) + overlap
        ) {
            binding.rvNotes.updatePadding(bottom = overlap + dp(12))
        }
    }

    private fun applyBottomControlsInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val insetsImpl = insets
        val tag = navigation.currentTag()
        val fragment = if (tag != null) supportFragmentManager.findFragmentByTag(tag) else null
        // Type 8 is the keyboard, type 2 the navigation bars.
        keyboardVisible = insetsImpl.isVisible(8)
        // Typing needs the keyboard visible and a recording page that is editing or has a
        // non-empty `extra_note_id`.
        val typing = if (keyboardVisible && fragment is RecordingPageFragment) {
            if (fragment.page.pageName != "editor") {
                !fragment.arguments?.getString("extra_note_id").isNullOrEmpty()
            } else {
                true
            }
        } else {
            false
        }
        binding.mainNavigation.visibility = if (typing) View.GONE else View.VISIBLE
        // Example: a navigation bar of 48 and a keyboard of 800 give 800, so the controls sit
        // above the keyboard.
        val bottom = maxOf(insetsImpl.getInsets(2).bottom, insetsImpl.getInsets(8).bottom)
        navigationBottomInset = bottom
        typingNoteNow = typing
        placePageContainer()
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        // The layout params are reassigned only on change, which avoids extra layout passes.
        if (params.bottomMargin != bottom) {
            params.bottomMargin = bottom
            view.layoutParams = params
        }
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    private fun applyHeaderInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Type 1 is the status bar.
        val top = insets.getInsets(1).top
        view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
        val params = binding.desktopStatusPanel.layoutParams as ConstraintLayout.LayoutParams
        // Keeps the panel dp(42) below the status-bar inset, moving with it.
        params.topMargin = top + dp(42)
        binding.desktopStatusPanel.layoutParams = params
        return insets
    }

    /*
     * Hosts the main screen and turns user actions and incoming intents into captures, notes and
     * recordings. Shared text is first offered to remote access when it holds a link; otherwise it is
     * saved as a new note, queued for sync and opened in the editor. Viewed content and file URIs go
     * to the file-share path. Photo capture and image picking both end in uploadCapturedPhotos for a
     * CaptureUploadTarget. The header and bottom bar fragments are looked up in posted blocks, and
     * then get callbacks wired to the audio recorder, highlights capture and navigation.
     */
    private fun handleTakePhoto(
        target: CaptureUploadTarget,
        fromNavigation: Boolean = false,
    ) {
        // Tracked before the permission check, so the event is counted even when the camera
        // permission is then denied.
        Analytics.logClickEvent("capture_take_photo", emptyMap())
        // Kept as a lambda so the same step can run at once or from the permission callback. The
        // account check happens when the lambda runs, so a capture is dropped if the signed-in
        // account changed during the permission prompt.
        val takePhoto = {
            // Only capture for the account that is currently signed in.
            if (target.account == currentAuid()) {
                // The single captured URI is wrapped in a one-element list and passed with its
                // file; the third callback argument is not used.
                cameraHelper.takePhoto { uri, file, _ ->
                    uploadCapturedPhotos(target, listOf(uri), file, fromNavigation)
                }
            }
        }

        if (XXPermissions.isGranted(this, "android.permission.CAMERA")) {
            takePhoto()
        } else {
            // Only a full grant continues to the capture; a denial ends without feedback.
            XXPermissions.with(this)
                    .permission("android.permission.CAMERA")
                    .request { _, allGranted -> if (allGranted) takePhoto() }
        }
    }

    suspend fun handleTextShare(intent: Intent) {
        if (!isBound() || !isWorkspaceCurrent()) return
        // HTML text is preferred over plain text; with neither extra present nothing happens.
        val html = intent.getStringExtra(Intent.EXTRA_HTML_TEXT)
        val text = html
            ?: intent.getStringExtra(Intent.EXTRA_TEXT)
            ?: return
        try {
            val title = buildSharedTextTitle(intent, text)
            // A shared link goes through remote access first; if that fails the text is saved as a note.
            // A link in HTML is read with its character entities decoded (&amp; is &).
            val url = LinkParser.findUrl(text)
                ?.let { if (html != null) HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() else it }
            if (url != null) {
                // A CancellationException is rethrown rather than counted as a failed send; any
                // other exception makes sent false.
                val sent = try {
                    (application as BrironexApp).remoteAccess
                        .sendSharedLink(SharedLinkRequest(url, title, null))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    false
                }
                if (sent) {
                    ToastUtils.showSuccessToast(this, getString(R.string.link_sent_to_desktop))
                    return
                }
                // After the error toast, control falls through to saving the text as a note.
                ToastUtils.showErrorToast(this, getString(R.string.link_send_failed))
            }
            // Checked again because the binding or workspace may have changed while the title was
            // built or the link was sent.
            if (!isBound() || !isWorkspaceCurrent()) return
            // The order is: create the note, schedule it for sync, scroll the list to the top,
            // then open the editor on the new id.
            val noteId = workspace.noteRepository().createNote(title, text)
            scheduleSharedNoteForSync(noteId)
            scrollToTop()
            NoteEditorActivity.start(this, noteId, false, null)
        } catch (e: Exception) {
            Logger.e(e, "Failed to create note from shared text")
            ToastUtils.showErrorToast(this, getString(R.string.action_failed))
        }
    }

    private fun handleUploadImage(
        target: CaptureUploadTarget,
        fromNavigation: Boolean,
    ) {
        // The callback is replaced on every call, so the latest target and fromNavigation apply to
        // the next pick; an empty result uploads nothing.
        imagePickerHelper.onImagesPicked = { uris ->
            if (uris.isNotEmpty()) {
                uploadCapturedPhotos(target, uris, fromNavigation = fromNavigation)
            }
        }
        val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        imagePickerHelper.pickLauncher.launch(request)
    }

    suspend fun handleViewIntent(intent: Intent) {
        // An intent without a data URI is ignored.
        val uri: Uri = intent.data ?: return

        // Only content schemes reach handleFileShare; other schemes are ignored.
        if (uri.scheme == "content") {
            val mimeType = intent.type ?: contentResolver.getType(uri) ?: "*/*"
            handleFileShare(uri, mimeType)
        }
    }

    private fun initBottomBarFragment() {
        // Deferred with post so the fragment in the container is looked up after the current
        // main-thread work finishes.
        binding.fragmentBottomBar.post {
            bottomBarFragment =
                    supportFragmentManager.findFragmentById(R.id.fragment_bottom_bar) as?
                            BottomBarFragment

            // If no BottomBarFragment is found, none of these callbacks are wired, but
            // openPendingLauncherShortcut still runs.
            bottomBarFragment?.let { fragment ->
                fragment.sessionProvider =
                        audioRecorderManager::getActiveRecordingSessionInfo
                fragment.noteValidator = audioRecorderManager::updateRecordingNotes
                fragment.onEnableHighlights = {
                    meetingHighlightsCapture.setHighlightsEnabled(
                            true,
                            ::showRecordingHighlightsAvailability,
                    )
                }
                fragment.onDisableHighlights = {
                    meetingHighlightsCapture.setHighlightsEnabled(
                            false,
                            ::showRecordingHighlightsAvailability,
                    )
                }

                val recordingState = audioRecorderManager.stateTracker
                val recordingDuration = audioRecorderManager.elapsedTracker
                val savedFilePath = audioRecorderManager.savedFilePath
                val highlights = meetingHighlightsCapture.results

                // Collection is tied to the fragment's view lifecycle, so it stops when that view
                // is destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    fragment.observeAudioState(
                            highlights,
                            savedFilePath,
                            recordingState,
                            recordingDuration,
                    )
                }
                fragment.onCaptureClick = { openCaptureMenu() }
                // When bound, recording starts at once; otherwise bindValueLauncher is launched
                // instead.
                fragment.onRecordClick = {
                    Analytics.logClickEvent("record_start", emptyMap())
                    if (!isBound()) {
                        bindValueLauncher.launch(2)
                    } else {
                        handleStartRecording()
                    }
                }
                fragment.onNoteClick = { openNewNote() }
                fragment.onPauseClick = {
                    val event = when (audioRecorderManager.stateTracker.value.ordinal) {
                        1 -> "record_pause"
                        2 -> "record_resume"
                        else -> "record_toggle"
                    }
                    Analytics.logClickEvent(event, emptyMap())
                    handlePauseResumeRecording()
                }
                // Saving here always asks for correction.
                fragment.onStopClick = {
                    Analytics.logClickEvent("record_stop", emptyMap())
                    stopRecordingAndSave(askForCorrection = true)
                }
            }
            // Runs inside the posted block, after the bottom bar lookup and wiring.
            openPendingLauncherShortcut()
        }
    }

    private fun initChatEntry() {
        // Each destination button selects its own destination, and the recording capsule always
        // selects RECORD.
        destinationButtons.forEach { (destination, button) ->
            button.setOnClickListener { selectDestination(destination) }
        }
        binding.recordingCapsule.setOnClickListener { selectDestination(NavigationDestination.RECORD) }

        lifecycleScope.launch {
            // Navigation is re-rendered on every recording state emission for as long as the
            // activity's lifecycleScope is active.
            audioRecorderManager.stateTracker.collect { renderNavigation() }
        }

        TooltipCompat.setTooltipText(binding.btnCapture, binding.btnCapture.contentDescription)
        binding.btnCapture.setOnClickListener {
            openNavigationCaptureMenu()
        }
    }

    private fun initCoremioEntry() {
        val navigation = navigation
        // Enablement is computed from the Coremio store, the entry account and the confirmed
        // desktop id.
        navigation.coremioEnabled =
            CoremioAccess.isEntryEnabled(coremioStore, entryAccount(), confirmedDesktopId())
        // Coremio cannot stay selected once its entry is unavailable.
        if (!navigation.coremioEnabled && navigation.currentDestination == NavigationDestination.COREMIO) {
            navigation.currentDestination = NavigationDestination.KNOWLEDGE
        }
        // The listener is registered before the tab visibility is set from the possibly updated
        // coremioEnabled flag.
        listenToCoremioEntry()
        binding.tabCoremio.visibility =
            if (navigation.coremioEnabled) View.VISIBLE else View.GONE
    }

    /**
     * Backdrops are refreshed on note list scrolls (which also show or hide the status panel,
     * ScrollVisibilityListener), on layout changes of the status panel and the list container,
     * and once after the first post.
     */
    private fun initDesktopStatusScrolling() {
        binding.desktopStatusPanel.outlineProvider = PanelOutlineProvider()
        binding.rvNotes.addOnScrollListener(ScrollVisibilityListener(this, 1))
        binding.desktopStatusPanel.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            refreshHomeBackdrops()
        }
        binding.rvContainer.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            refreshHomeBackdrops()
        }
        binding.root.post { refreshHomeBackdrops() }
    }

    private fun initHeaderFragment() {
        binding.fragmentHeader.post {
            headerFragment =
                    supportFragmentManager.findFragmentById(R.id.fragment_header) as?
                            MainHeaderFragment

            headerFragment?.let { fragment ->
                val noteItems = viewModel.queueStats.value.filterIsInstance<NoteListItem>()
                fragment.updateQueueHint(noteItems.size, NoteItemStats.summarize(noteItems))

                fragment.onUnbindClick = ::confirmPersonalUnbind
                fragment.onAccountsClick = { RecoveryDialogs.getInstance().showAccountListDialog(this) }
                fragment.onBindNowClick = {
                    Analytics.logClickEvent("bind_now", emptyMap())
                    bindValueLauncher.launch(0)
                }
                fragment.onExportLogs = { exportLogs() }
                fragment.onFeedbackClick = {
                    Analytics.logClickEvent("feedback", emptyMap())
                    showFeedbackReport()
                }
                fragment.onSettingsClick = { onHeaderSettingsClick() }
                fragment.onSearchClick = { onHeaderSearchClick() }
                fragment.onConnectorsClick = { onHeaderConnectorsClick() }
                fragment.onAboutClick = { onHeaderAboutClick() }
                fragment.onCategoryClick = { onHeaderCategoriesClick() }
                fragment.onFiltersChanged = { filters -> onHeaderFiltersChanged(filters) }

                // User state and navigation are rendered once the header exists, so it starts with
                // current values.
                refreshUserState()
                renderNavigation()
            }
        }
    }

    /*
     * Drives the main note-list screen: header callbacks change the view model's filters or open other
     * screens, and a RecyclerView lists notes with swipe actions. Tapping a note picks a route by the
     * note's kind: the note editor, an in-app media viewer or an external app. The other row actions
     * call view model methods whose callbacks show toasts. Several flows hand off to
     * NoteEditorActivity through an intent whose extra_entry_route string selects what it opens.
     * initRecyclerView must run before anything reads noteAdapter or swipeCallback, because both are
     * lateinit and are only assigned there.
     */
    // Header callbacks

    private fun onHeaderConnectorsClick() {
        Analytics.logClickEvent("connectors", emptyMap())
        showConnectors()
    }

    private fun onHeaderSettingsClick() {
        // The intent names no component; openEditor receives only the "settings" route extra.
        val intent = Intent().putExtra("extra_entry_route", "settings")
        openEditor(intent)
    }

    private fun onHeaderAboutClick() {
        Analytics.logClickEvent("about", emptyMap())
        showAboutDialog()
    }

    private fun onHeaderFiltersChanged(filters: Set<ToolMode>) {
        viewModel.setFilters(filters)
    }

    /** Scrolls the note list back to its first item when it is not already at the top. */
    private fun onHeaderReselected() {
        if (navigation.isAtRoot()) {
            // canScrollVertically(-1) is true only when rows sit above the visible area, so the
            // jump to position 0 happens only when the list is not already at the top.
            if (binding.rvNotes.canScrollVertically(-1)) {
                (binding.rvNotes.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
            }
        }
    }

    private fun onHeaderTabSelected(filter: ToolMode) {
        Analytics.logClickEvent("tab_switch", mapOf("filter" to analyticsValue(filter)))
        // All is sent as an empty set, so no filter applies; any other tab becomes a one-element
        // set.
        viewModel.setFilters(if (filter == ToolMode.All) emptySet() else setOf(filter))
        scrollToTop()
    }

    private fun onHeaderSearchClick() {
        focusKnowledgeSearch()
    }

    private fun onHeaderCategoriesClick() {
        showKnowledgeCategories()
    }

    private fun initImmersionBar() {
        ImmersionBar.with(this, false)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .navigationBarDarkIcon(true)
            .init()
    }

    private fun initRecyclerView() {
        // 初始化滑动回调
        val actionWidth = resources.getDimension(R.dimen.swipe_action_width)
        // The width from the dimension resource is in pixels, and the same callback instance goes
        // to both the adapter and the ItemTouchHelper below.
        swipeCallback = SwipeHelper(actionWidth)

        // The adapter is Java: its callbacks go by position (item, delete, favourite, follow-up
        // upload, sync, retry).
        noteAdapter = NoteListAdapter(
            { item ->
                Analytics.logClickEvent("note_open", mapOf("note_id" to item.noteId))
                if (item.isAnyAudio) {
                    val intent = Intent(this, NoteEditorActivity::class.java)
                    intent.putExtra("extra_entry_route", "editor")
                    intent.putExtra("extra_recording", item.noteId)
                    NoteEditorActivity.start(this, intent)
                } else if (item.isImageNote) {
                    // SVG images open in the in-app viewer with the video flag false; other images
                    // go to an external app, and a warning toast shows when openExternally returns
                    // false.
                    if (File(item.localPath).extension.equals("svg", ignoreCase = true)) {
                        openMedia(item.localPath, item.title, false)
                    } else if (!AppUtils2.openFile(this, item.localPath, true)) {
                        ToastUtils.showWarningToastFor(this, getString(R.string.file_no_application), 2500L)
                    }
                } else if (item.isVideoFile) {
                    openMedia(item.localPath, item.title, true)
                } else if (item.isDocumentFile) {
                    // The third argument is true only for notes whose source is Word.
                    if (!AppUtils2.openFile(this, item.localPath, item.source == NoteSource.Word)) {
                        ToastUtils.showWarningToastFor(this, getString(R.string.file_no_application), 2500L)
                    }
                } else {
                    // Reached only by notes that are neither audio, image, video nor document.
                    NoteEditorActivity.openNote(this, item.noteId, false, null)
                }
            },
            { item ->
                Analytics.logClickEvent("note_delete", mapOf("note_id" to item.noteId))
                // Stop playback if the deleted note is the one currently playing
                if (AudioPlaybackManager.currentNoteId == item.noteId) {
                    // Playback stops before the delete request, so the player is not left on the
                    // note being removed.
                    AudioPlaybackManager.release()
                }
                viewModel.deleteNote(item.noteId) { deleted ->
                    if (deleted) {
                        ToastUtils.showToast(this, null, getString(R.string.delete_note_success))
                    } else {
                        ToastUtils.showWarningToastFor(this, getString(R.string.delete_note_failed), 2500L)
                    }
                }
            },
            { item ->
                Analytics.logClickEvent("note_favorite", mapOf("note_id" to item.noteId))
                viewModel.toggleFavorite(item.noteId) { favorited ->
                    runOnUiThread {
                        val message = if (favorited) getString(R.string.note_favorited) else getString(R.string.note_unfavorited)
                        ToastUtils.showToast(this, null, message)
                    }
                }
            },
            { item -> openUploadFollowup(item) },
            { item -> handleSyncClick(item) },
            { item -> viewModel.archiveNote(item.noteId) },
        )
        // Adapter and touch helper share one SwipeHelper, so row state set by one is seen by the
        // other.
        noteAdapter.swipeHelper = swipeCallback
        noteAdapter.registerAdapterDataObserver(scrollObserver)

        binding.rvNotes.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = noteAdapter
            ItemTouchHelper(swipeCallback).attachToRecyclerView(this)
        }
    }

    private fun openUploadFollowup(item: NoteItem) {
        // Returns quietly when a page other than the root is shown.
        if (!navigation.isAtRoot()) return
        val confirmedDesktop = confirmedDesktopId()
        val pending = noteAdapter.selectedIds.contains(item.noteId)
        // The host's desktop status says whether the bound desktop is online; no main-screen host
        // leaves this false.
        val desktopOnline = (NoteEditorActivity.findHostActivity(this) as? MainActivity)
            ?.desktopStatus?.online == true
        val bundle = Bundle()
        // The capture's own target desktop takes precedence over the confirmed one
        val captureDesktop = item.targetDesktopDeviceId?.takeIf { it.isNotBlank() }
        val query = buildMap {
            put("capture_id", item.noteId)
            // For example, target "" with confirmed "d1" gives desktop_id "d1" and no
            // capture_desktop_id; when both are null the value is the empty string.
            put("desktop_id", captureDesktop ?: confirmedDesktop ?: "")
            if (captureDesktop != null) {
                put("capture_desktop_id", captureDesktop)
            }
            if (item.isAnyAudio) {
                put("capture_recording", "1")
            }
            put("capture_status", captureStatus(item, pending, desktopOnline))
            put("capture_title", item.displayTitle)
        }
        // Every value is a String, so the whole map is copied into the bundle with putString.
        for ((key, value) in query) {
            bundle.putString(key, value)
        }
        val intent = Intent(this, NoteEditorActivity::class.java)
            .putExtra("extra_entry_route", "upload-followup")
            .putExtra("upload_followup_query", bundle)
        NoteEditorActivity.start(this, intent)
    }

    private fun isBound(): Boolean = authRepository.hasCredentials()

    private fun knowledgePage(): NoteEditorHost? {
        return supportFragmentManager.findFragmentByTag("root:knowledge")
            ?.let { it as? RecordingPageFragment }
            ?.page
    }

    /** Listens for Coremio entry events of the current account.
     *  Re-subscribes only when the account changes. */
    private fun listenToCoremioEntry() {
        val auid = currentAuid()
        // When the account has changed, a new listener is registered for the new auid.
        if (coremioListening && coremioAccount == auid) return
        coremioListening = true
        coremioAccount = auid
        remoteAccess.listenCoremioEntry(this, auid) { refreshCoremioEntry(it) }
    }

    private fun locateWorkspaceCard(
        key: String,
        desktopId: String,
        returnToUploadQueue: Boolean = false,
    ): Boolean {
        // Returns false without navigating when the fragment manager has saved state or nobody is
        // logged in.
        if (supportFragmentManager.isStateSaved || !isBound()) return false
        val currentDesktopId = boundDesktop()
        // The request applies only to the desktop currently bound; an empty bound id or a
        // different id rejects it.
        if (currentDesktopId.isEmpty() || currentDesktopId != desktopId) return false
        // Navigation runs before the lookup, so the workspace root fragment is expected to be
        // found by its tag.
        returnToRoot(NavigationDestination.WORKSPACE)
        val page = supportFragmentManager
            .findFragmentByTag("root:workspace")
            ?.let { it as? RecordingPageFragment }
            ?.page
            ?: return false
        val officeHost = page.pendingMessage
        // With a blank key or desktop id the method still returns true after navigating, but
        // locates no card.
        if (key.isNotBlank() && desktopId.isNotBlank()) {
            if (officeHost.ready) {
                officeHost.deliver(key, desktopId, returnToUploadQueue)
            } else {
                // When the office host is not ready the request is stored as pending rather than
                // dropped, for the host to pick up later.
                officeHost.pending = Triple(key, desktopId, returnToUploadQueue)
            }
        }
        return true
    }

    private fun createNavigation(): NavigationState {
        val auid = currentAuid()
        // The navigation state gets the auid only while logged in; otherwise it gets null.
        return NavigationState(if (isBound()) auid else null)
    }

    private fun createNoteSyncService(): NoteSyncService =
        NoteSyncService.getInstance(workspace.context, workspace.database().noteDao(), workspace.scope)

    /**
     * The hub's status (ChatHub.counter, which its socket's device reports bump) followed while the
     * screen is started: the hub-status collector, StatusFlowCollector kind 4, whose creator no file
     * holds.
     */
    private fun observeHubStatus() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                chatHubService.counter.collect { onHubStatusChanged() }
            }
        }
    }

    /** StatusFlowCollector kind 4's body (moved here): the incoming value is ignored, and every emission rereads the account info. */
    fun onHubStatusChanged() {
        val activity = this
        val info = activity.chatHubService.bindingState()
        val desktopBinding = info.optJSONObject("desktop_binding")
        val auid = activity.currentAuid()
        val boundDeviceId = desktopBinding?.optString("desktop_device_id")
        // The target joins the auid with the bound device id, which is empty when unbound,
        // for example "u1:". A changed target resets desktopMeetings before it is stored.
        val target = "$auid:${boundDeviceId ?: ""}"
        if (activity.meetingTarget.value != target) {
            activity.desktopMeetings.clear()
            activity.meetingTarget.value = target
        }
        val capture = activity.meetingHighlightsCapture
        val session = capture.request
        // Capture is stopped only for an existing session that is no longer active, while
        // refresh always runs.
        if (session != null && !capture.isStillValid(session)) {
            capture.dismiss()
        }
        capture.refreshHighlights()
        // (The kind's status pair went to a StatusNotifier that no file defines or creates.)
        if (activity.coremioTarget != activity.coremioTargetNow()) {
            activity.refreshCoremioEntry()
        }
        activity.voiceMemoDictionary.reload()
        if (desktopBinding != null) {
            // The response is wrapped in a success-shaped JSON so that
            // parseDesktopDevicesResult can read the account data. A failed parse yields
            // an empty list, and the device name then falls back to "".
            val response = ChatHub.successJson(info)
            val devices = activity.parseDesktopDevicesResult(response).getOrNull() ?: emptyList()
            val deviceId = desktopBinding.optString("desktop_device_id")
            val currentStatus = activity.desktopStatus
            val device = devices.firstOrNull { it.id == deviceId }
            activity.desktopStatus = currentStatus.update(
                deviceId,
                device?.name ?: "",
                desktopBinding.optBoolean("desktop_online"),
            )
            // The status is marked known and not failed, and the device list is cached
            // with its owner before rendering.
            activity.desktopStatusKnown = true
            activity.desktopStatusFailed = false
            activity.cachedDesktopDevices = devices
            activity.cachedBoundDesktopDeviceId = deviceId
            activity.cachedDesktopDevicesOwnerAuid = activity.currentAuid()
            activity.renderDesktopStatus()
        }
    }

    /**
     * Shows available app updates through the shared update dialog and runs
     * the startup update check once.
     */
    private fun observeAppUpdates() {
        val prompt = UpdateDialogPresenter(
            this,
            { updateViewModel.checker.check(true) },
            {
                // Opens the overlay-permission settings for this package only when some activity
                // can handle the intent.
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                    .takeIf { it.resolveActivity(packageManager) != null }
                    ?.let { startActivity(it) }
            },
        )
        lifecycleScope.launch {
            // Collection pauses when the activity drops below STARTED and resumes when it returns,
            // so prompts are shown only while it is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                updateViewModel.checker.state.collect { command ->
                    prompt.showState(command)
                }
            }
        }
        // The flag is reached through the class rather than an instance, and compareAndSet lets
        // only the first caller run the startup check, even when the activity is recreated.
        if (UpdateViewModel.startupCheckStarted.compareAndSet(false, true)) {
            updateViewModel.checker.check(false)
        }
    }

    /*
     * Hosts the app's main screen: it stacks page fragments per navigation tab, starts note and
     * recording capture, answers launcher shortcuts, parses desktop-device responses and restores
     * interrupted recordings. Entry to recording is gated by recordingEntryBusy, which reads the
     * pending-options, pending-consent and permission fields that the consent and setup flows set and
     * clear. Launcher shortcuts are stored in pendingLauncherShortcut and only run once the activity
     * is resumed and its state is not saved. Recovery runs on the IO dispatcher and reports through
     * three callbacks that move a placeholder note from RecoveringLocal to SavedPendingSync or Failed.
     * placePageContainer derives the page container's bottom constraint from the modal, editor, typing
     * and keyboard fields.
     */
    fun dismissAppUpdate() {
        val historyStack = updateViewModel.checker
        // The generation is raised before the job is cancelled, so anything that compares
        // generations already sees the new value when cancellation happens.
        historyStack.generation++
        historyStack.job?.cancel(null)
        historyStack.job = null
        historyStack.state.value = NoneState
    }

    /**
     * Each observer runs in lifecycleScope, so it is cancelled when the activity is destroyed.
     */
    private fun observeData() {
        lifecycleScope.launch { runMainActivityCase(this@MainActivity, 13) }
    }

    // The recording capsule, sync, account, list, playback and recorder flows that observeData
    // collects while the screen is started (18: a recording's end closes its highlight request).
    internal suspend fun collectWhileStarted() = coroutineScope {
        for (case in listOf(1, 18) + (3..12)) launch { runMainActivityCase(this@MainActivity, case) }
    }

    // The first destination (restored, or the default one) is shown once the first layout has run.
    private fun activateInitialNavigationDestination() = renderNavigation()

    // The page on screen: the routed page, else the screen's own root (the list under the header).
    private fun selectedPage(): Any? = visibleEditor ?: this

    // While the list is shown for a signed-in account with a bound desktop ("account:desktop"), the
    // recording notes' processing states are fetched from the desktop (MeetingNoteSync); the first
    // sync of each run (ContinuationTask case 11) fetches the failed ones too.
    internal suspend fun onRecordingTargetChanged(state: Triple<String?, Boolean, String>) {
        val (account, listVisible, target) = state
        if (account == null || !listVisible || target.substringAfter(':').isEmpty()) return
        var includeFailed = true
        viewModel.filteredItems.collect { notes -> desktopMeetings.syncNotes(notes.filter { it.isRecordingNote }.map { it.noteId }, includeFailed).also { includeFailed = false } }
    }

    // Asks the desktop to process a failed meeting recording again (MeetingNoteSync.retry).
    private suspend fun retryDesktopProcessing(noteItem: NoteItem) {
        desktopMeetings.retry(noteItem.noteId)
    }

    // The first commit's program loads channel preferences here; nothing in this one stores or
    // reads any, so there is nothing to load.
    private suspend fun loadChannelPreferences() = Unit

    // An imported audio note opens as a recording, as a tap on its row does.
    private fun handleImportedAudioNote(noteId: String) {
        NoteEditorActivity.start(
            this,
            Intent(this, NoteEditorActivity::class.java)
                .putExtra("extra_entry_route", "editor")
                .putExtra("extra_recording", noteId)
        )
    }

    // The account-level surfaces: the header's user and connection state, the note rows and the
    // filter chips.
    private fun renderMineSections() = refreshUserState()

    private fun renderNoteList() = noteAdapter.rebuildItems()

    private fun renderCategoryChips() {
        headerFragment?.filterAdapter?.notifyDataSetChanged()
    }

    // An account whose sign-in expired (TokenManager.tokenFlow) is asked to bind again, while the
    // phone has no sign-in: a rebind, a refresh or a switch since then has answered it, so a bound
    // screen forgets it (a later unbind or sign-out does not ask for it again).
    internal fun onTokenChanged(token: AccountRecord?) {
        if (token != null && !isBound()) showRecordingAuthorizationRequired(token.accountId, token.region)
        else if (token != null) TokenManager.tokenState.compareAndSet(token, null)
    }

    private fun observeRecordingAuthorizationExpiry() {
        lifecycleScope.launch { runMainActivityCase(this@MainActivity, 15) }
    }

    private fun observeRecordingResults() {
        lifecycleScope.launch { runMainActivityCase(this@MainActivity, 17) }
    }

    // A width change can move the navigation, so it is rendered again.
    private fun onPageLayoutChanged(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Only a width change counts. For example, a page going from 0..1080 to 0..1080 wide with
        // a new height does not re-render.
        if (right - left != oldRight - oldLeft) {
            // While navigation is hidden, a re-render happens only if the visible editor reports
            // that it needs a navigation update.
            if (!navigation.isNavigationVisible()) {
                val editor = visibleEditor
                if (editor == null || !editor.page.usesFloatingNavigation()) return
            }
            // Posting defers rendering until the current layout pass has finished.
            binding.main.post {
                renderNavigation()
            }
        }
    }

    private fun onDeviceManagementClicked(view: View) {
        showDeviceManagement()
    }

    private fun onNavigationChanged() {
        renderNavigation()
    }

    override fun showAccountsAfterUnbind(cleanupFailed: Boolean) {
        RecoveryDialogs.getInstance().showAccountListDialog(this)
        // The recovery dialog is always shown, and the toast is added only on request.
        if (cleanupFailed) {
            ToastUtils.showToast(this, null, getString(R.string.unbound_cleanup_failed))
        }
    }

    private fun onCaptureActionSelected(
        target: CaptureUploadTarget,
        fromNavigation: Boolean,
        action: NavigationCapture,
    ) {
        dispatchCapture(action, target, fromNavigation)
    }

    private fun openMedia(path: String, title: String, video: Boolean) {
        // A random tag keeps every page distinct. The same string goes on the tab's stack and onto
        // the fragment, so the two can be matched later.
        val tab = "page:" + UUID.randomUUID()
        navigation.pages.getValue(navigation.currentDestination).add(tab)
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = MediaPreviewFragment()
        fragment.arguments = Bundle().apply {
            putString("path", path)
            putString("title", title)
            putBoolean("video", video)
        }
        // The fragment is added rather than replaced, so earlier pages of the stack remain in the
        // container.
        transaction.add(R.id.page_container, fragment, tab)
        transaction.commit()
        renderNavigation()
    }

    private fun openNavigationCaptureMenu() {
        if (!canOpenCaptureMenu()) return

        // Only an editor whose view still exists is asked to handle the capture.
        val editor = visibleEditor?.takeIf { it.view != null }?.page
        if (editor != null && editor.pendingScript.ready) {
            // The script yields "false" when the page's capture hook is missing or returns a falsy
            // value. Only then does the native menu open, because a true result means the page
            // handled the capture itself.
            editor.webView.evaluateJavascript("Boolean(window.brironexKnowledgeCapture?.())") {
                if (it == "false") {
                    openCaptureMenu(fromNavigation = true, source = editor)
                }
            }
            // Returning here keeps the menu from opening a second time without the editor source.
            return
        }
        openCaptureMenu(fromNavigation = true)
    }

    internal fun openNewNote(fromNavigation: Boolean = false) {
        Analytics.logClickEvent("note_create", emptyMap())
        // When there is no binding, a navigation-started note is remembered as NOTE so it can be
        // resumed after binding.
        if (!isBound()) {
            if (fromNavigation) pendingNavigationCapture = NavigationCapture.NOTE
            bindValueLauncher.launch(3)
            return
        }
        scrollToTop()
        val auid = currentAuid()
        val sourceNoteId = if (fromNavigation) auid else null
        NoteEditorActivity.start(this, UUID.randomUUID().toString(), true, sourceNoteId)
    }

    private fun openPendingLauncherShortcut() {
        val action = pendingLauncherShortcut ?: return
        val fragment = bottomBarFragment
        // The shortcut stays pending while any of these checks fails, so an early call leaves it
        // in place for a later attempt.
        if (fragment == null ||
            lifecycle.currentState < Lifecycle.State.RESUMED ||
            supportFragmentManager.isStateSaved ||
            isFinishing
        ) {
            return
        }
        // It is cleared only once it is certain to be handled, which stops it from running twice.
        pendingLauncherShortcut = null
        (supportFragmentManager.findFragmentByTag("MoreActionBottomSheet") as? DialogFragment)?.dismissNow()
        recordingSetup?.dismiss()
        Logger4.i("Launcher shortcut opened action=%s", action.name)
        val mode = action.recordingMode
        // A shortcut without a recording mode opens a new note.
        if (mode == null) {
            openNewNote()
            return
        }
        // While a recording is running or starting, the shortcut only highlights the recording
        // button. It first returns to the KNOWLEDGE root if a web modal covers the screen.
        if (recordingEntryBusy()) {
            if (webModals.isNotEmpty()) returnToRoot(NavigationDestination.KNOWLEDGE)
            fragment.highlightRecording = true
            fragment.updateRecordingButton()
            return
        }
        showRecordingSetup(preferredMode = mode)
    }

    private fun parseDesktopBindingResult(result: String): BindingResult? =
        runCatching {
            val json = JSONObject(result)
            if (json.optInt("code") == 200) {
                json.optJSONObject("data")?.let { data ->
                    BindingResult(
                        data.optString("desktop_device_id", data.optString("desktopDeviceId", "")),
                        data.optBoolean("desktop_online", data.optBoolean("desktopOnline", false)),
                    )
                }
            } else {
                null
            }
        }.getOrNull()

    private fun parseDesktopDevicesResult(result: String): Result<List<DesktopDevice>> =
        runCatching {
            val json = JSONObject(result)
            if (json.optInt("code") != 200) {
                val message = json.optString("message")
                // A non-200 code becomes a failure. For example, code 401 with a blank message
                // fails with "HTTP 401".
                error(if (message.isBlank()) "HTTP " + json.optInt("code") else message)
            }
            // A missing data object or devices array is a success with an empty list, not a
            // failure.
            val devices = (json.optJSONObject("data") ?: JSONObject()).optJSONArray("devices")
                ?: return@runCatching emptyList<DesktopDevice>()
            buildList<DesktopDevice> {
                for (index in 0 until devices.length()) {
                    val device = devices.optJSONObject(index)
                    // Only entries typed "desktop" with a non-blank trimmed id are kept.
                    // connectedAt is the one field left untrimmed.
                    if (device != null &&
                        device.optString("device_type", device.optString("deviceType", "")) == "desktop"
                    ) {
                        val deviceId = device.optString("device_id", device.optString("deviceId", "")).trim()
                        if (!deviceId.isBlank()) {
                            val deviceName = device.optString("device_name", device.optString("deviceName", "")).trim()
                            val platform = device.optString("platform", "").trim()
                            val appVersion = device.optString("app_version", device.optString("appVersion", "")).trim()
                            val osVersion = device.optString("os_version", device.optString("osVersion", "")).trim()
                            val connectedAt = device.optString("connected_at", device.optString("connectedAt", ""))
                            add(DesktopDevice(deviceId, deviceName, platform, appVersion, osVersion, connectedAt))
                        }
                    }
                }
            }
        }

    private fun placePageContainer() {
        val params = binding.pageContainer.layoutParams as ConstraintLayout.LayoutParams
        // Settings and web modals count as an overlay, except while a note is being typed.
        val overlayShown = (webModals.isNotEmpty() || visibleEditor?.page?.pageName == "settings") &&
            !typingNoteNow
        val editorFullScreen = visibleEditor?.page?.sessionStateHolder?.hidesNavigation == true &&
            !keyboardVisible &&
            !overlayShown
        // Typing or a full-screen editor gives no margin, an overlay gives the navigation inset,
        // and otherwise the margin is 12dp.
        val bottomMargin = if (!typingNoteNow && !editorFullScreen) {
            if (overlayShown) navigationBottomInset else dp(12)
        } else {
            0
        }
        val anchored = !editorFullScreen && !overlayShown
        val bottomToTop = if (anchored) R.id.layout_bottom_controls else -1
        val bottomToBottom = if (anchored) -1 else 0
        // Returning early when nothing changed avoids reassigning layoutParams, which would
        // request a new layout.
        if (params.bottomMargin == bottomMargin &&
            params.bottomToTop == bottomToTop &&
            params.bottomToBottom == bottomToBottom
        ) {
            return
        }
        params.bottomMargin = bottomMargin
        params.bottomToTop = bottomToTop
        params.bottomToBottom = bottomToBottom
        binding.pageContainer.layoutParams = params
    }

    private fun onPlaybackConsentResult(result: ActivityResult) {
        // The pending consent is consumed before any check, so a later result cannot reuse these
        // options.
        val consent = pendingPlaybackConsent ?: return
        val options = consent.first
        val playbackAuid = consent.second
        pendingPlaybackConsent = null
        if (!isBound() || playbackAuid != currentAuid()) return
        if (audioRecorderManager.isRecording()) return
        val data = result.data
        // A denial or a missing data Intent reopens setup with the same options and shows a
        // warning.
        if (result.resultCode != Activity.RESULT_OK || data == null) {
            showRecordingSetup(options)
            ToastUtils.showTimedToast(this, NoticeType.WARNING, getString(R.string.audio_permission_required), 2500L)
            return
        }
        // If the service fails to start, the error is logged and shown as a warning instead of
        // being thrown.
        runCatching { RecordingServiceActions.startPlayback(this, data, options.language) }
            .onFailure { error ->
                Logger4.w(error, "Failed to start app playback recording service")
                ToastUtils.showTimedToast(
                    this,
                    NoticeType.WARNING,
                    getString(R.string.recording_service_start_failed),
                    2500L,
                )
            }
    }

    private fun receiveLauncherShortcut(intent: Intent, restoredFromSavedState: Boolean = false): Boolean {
        // True means the action is a shortcut, even when it is not queued.
        val shortcut = LauncherShortcut.fromAction(intent.action) ?: return false

        // Only fresh deliveries are queued. Restored state and launches from recents are
        // recognised but not acted on again.
        if (!restoredFromSavedState && (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            pendingLauncherShortcut = shortcut
            binding.root.post {
                openPendingLauncherShortcut()
            }
        }
        return true
    }

    /**
     * Every stage of a recording start blocks a new entry, from running capture through pending
     * permission, options, consent and service start.
     */
    private fun recordingEntryBusy(): Boolean {
        return audioRecorderManager.isRecording() ||
            recordingPermissionPending ||
            pendingRecordingOptions != null ||
            pendingPlaybackConsent != null ||
            RecordingService.isPlaybackStartPending
    }

    private fun recoverInterruptedRecordings() {
        if (audioRecorderManager.isRecording()) return
        val service = recordingRecoveryService
        val onRecovering: (RecordingSession) -> Unit = ::onRecordingRecovering
        val onSaved: (RecordingRecoveryOutcome) -> Unit = ::onRecordingRecoverySaved
        val onFailed: (String) -> Unit = ::onRecordingRecoveryFailed
        // Recovery runs once per service.
        if (service.recovering.compareAndSet(false, true)) {
            service.scope.launch(
                Dispatchers.IO,
                block = { RecordingRecoveryJob(service, onSaved, onFailed, onRecovering).run() },
            )
        }
    }

    private fun onRecordingRecovering(manifest: RecordingSession) {
        // A placeholder item under the session id shows the recording while it is being recovered.
        viewModel.upsertItem(
            NoteListItem(manifest.sessionId, manifest.title, manifest.startedAt, SyncState.RecoveringLocal, null),
        )
        scrollToTop()
    }

    private fun onRecordingRecoverySaved(outcome: RecordingRecoveryOutcome) {
        // The item keeps its session id and gains the saved note, then a follow-up task runs for
        // the outcome.
        viewModel.updateStatus(outcome.sessionId, SyncState.SavedPendingSync, outcome.noteId)
        lifecycleScope.launch {
            noteSyncService.scheduleNoteIfDirty(outcome.noteId)
            if (outcome.requiresOptimization) androidx.work.WorkManager.getInstance(applicationContext).enqueueUniqueWork("recording-wav-optimization-now",
                androidx.work.ExistingWorkPolicy.REPLACE, androidx.work.OneTimeWorkRequest.from(ai.brironex.recording.RecordingOptimizationWorker::class.java))
        }
        scrollToTop()
    }

    private fun onRecordingRecoveryFailed(sessionId: String) {
        // A failed recovery keeps the list item but marks it Failed with no note.
        viewModel.updateStatus(sessionId, SyncState.Failed, null)
        Logger4.w("Recovered recording note create failed, sessionId=$sessionId")
    }

    /*
     * Keeps the home screen's desktop-link state in step with the current account and its bound
     * desktop device. refreshUserState is the entry point: it resets remote pages, re-queries the
     * coremio entry, checks the device cache against the account and repaints the header.
     * refreshCoremioEntry passes a fresh generation number with each asynchronous check, after first
     * showing the cached entry visibility. refreshDesktopDevices fetches the binding and, when a
     * device dialog is wanted, the device list. On the UI thread it then fills desktopStatus and the
     * device cache, which renderDesktopStatus reads to draw the status chip and the upgrade hint.
     */
    /**
     * With no event this is a full refresh. With an event it proceeds only when the event names
     * the confirmed desktop and is either "linked" or an "event" push that the filter below finds
     * relevant. An event for another device id returns with nothing changed.
     */
    private fun refreshCoremioEntry(event: CoremioEntryEvent? = null) {
        listenToCoremioEntry()
        val desktopDeviceId = confirmedDesktopId()
        val linked = event?.type == "linked"
        if (event != null) {
            if (event.deviceId != desktopDeviceId) return
            if (!linked) {
                if (event.type != "event") return
                val text = event.payload.orEmpty()
                // Only pushes on a known channel that change the MCP servers or the chat connection matter here.
                val push = if (ChatProtocol.channels.any { channel -> text.contains(channel) }) {
                    // Malformed JSON becomes null, which the when below treats as not interesting.
                    try {
                        JSONObject(text)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
                // For coremioChatChanged only a first argument object whose type is "connection"
                // counts. Args [{"type":"connection"}] pass; an empty array, a non-array or
                // another type do not.
                val interesting = when (push?.opt("channel")) {
                    "renderer.mcpServersChanged" -> true
                    "renderer.coremioChatChanged" ->
                        (push?.opt("args") as? JSONArray)?.optJSONObject(0)
                            ?.opt("type") == "connection"
                    else -> false
                }
                if (!interesting) return
            }
        }
        // The voice memo dictionary is reloaded only on a full refresh or a linked event, never
        // for a filtered push.
        if (event == null || linked) voiceMemoDictionary.reload()
        coremioTarget = coremioTargetNow()

        val remoteAccess = remoteAccess
        val account = entryAccount()
        // Each call takes a new generation number, which is passed to checkEntry together with the
        // account and device it was computed for.
        val generation = ++remoteAccess.entryGeneration
        val key = Pair(account, desktopDeviceId)
        // When the account or desktop changes, the entry is marked unavailable at once, so the
        // state from the previous pair is not kept.
        if (remoteAccess.entryKey != key) {
            remoteAccess.entryKey = key
            remoteAccess.entryAvailable.value = false
        }
        // The remote check runs only with a non-blank account, a non-blank device id and a live
        // connection; otherwise entryAvailable keeps its current value.
        if (account.isNotBlank() && desktopDeviceId != null && desktopDeviceId.isNotBlank() &&
            remoteAccess.isConnected()
        ) {
            remoteAccess.scope.launch {
                remoteAccess.checkEntry(generation, account, desktopDeviceId, this@MainActivity)
            }
        }

        val coremioQuery = coremioQuery
        val queryAccount = entryAccount()
        val connected = remoteAccess.isConnected()
        val onEntryResult = { shown: Boolean -> showCoremioEntry(shown) }
        // The query side has its own generation counter, incremented separately from the
        // remote-access one.
        val queryGeneration = ++coremioQuery.generation
        // Show the cached state first, then ask the desktop for the current one.
        onEntryResult(CoremioAccess.isEntryEnabled(coremioQuery.store, queryAccount, desktopDeviceId))
        if (!desktopDeviceId.isNullOrEmpty() && connected) {
            coremioQuery.scope.launch {
                coremioQuery.loadEntry(linked, desktopDeviceId, queryGeneration, queryAccount, onEntryResult)
            }
        }
    }

    /**
     * presentWhenFinished is OR-ed into the pending flag before the busy check, so a show request
     * made during an in-flight refresh is not lost.
     */
    private fun refreshDesktopDevices(presentWhenFinished: Boolean) {
        presentDevicesAfterRefresh =
            presentDevicesAfterRefresh || presentWhenFinished
        if (isRefreshingDesktopDevices || isSelectingDesktop) return

        val owner = currentAuid()
        // Signed out: the cache is dropped and any open dialog dismissed instead of fetching.
        if (owner == null) {
            clearDesktopDeviceCache(dismissDialog = true)
            return
        }

        isRefreshingDesktopDevices = true
        deviceManagementView?.setBusy(true)
        // The device list is fetched only if a dialog will be shown; otherwise only the binding is
        // fetched and apply receives null.
        val dialogOpen =
            presentDevicesAfterRefresh || deviceManagementDialog?.isShowing == true

        chatHubService.desktopBinding { bindingJson: String ->
            val binding = parseDesktopBindingResult(bindingJson)
            val apply = { devicesJson: String? ->
                runOnUiThread {
                    val hub = chatHubService
                    val snapshot = hub.bindingState()
                    // A binding already in the hub snapshot is wrapped in a success envelope so
                    // the same parser handles it, and it takes precedence. If it fails to parse,
                    // the fetched binding is used.
                    val nativeBinding = snapshot.optJSONObject("desktop_binding")
                    val currentBinding = if (nativeBinding != null) {
                        parseDesktopBindingResult(
                            ChatHub.successJson(nativeBinding),
                        ) ?: binding
                    } else binding

                    // Order matters: no binding is an error, device data in the snapshot beats the
                    // fetched list, and no list at all counts as an empty success.
                    val devicesOrError: Result<List<DesktopDevice>> = when {
                        currentBinding == null ->
                            Result.failure(IllegalStateException(getString(R.string.desktop_reason_unavailable)))
                        snapshot.has("devices") ->
                            parseDesktopDevicesResult(
                                ChatHub.successJson(snapshot),
                            )
                        devicesJson != null -> parseDesktopDevicesResult(devicesJson)
                        else -> Result.success(emptyList())
                    }

                    // The busy and pending flags are reset before the lifecycle and owner checks,
                    // so an early return never leaves later refreshes blocked.
                    val renderDialog = presentDevicesAfterRefresh
                    presentDevicesAfterRefresh = false
                    isRefreshingDesktopDevices = false
                    deviceManagementView?.setBusy(false)
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    // If the account changed while the fetch ran, the results belong to the old
                    // account and are discarded along with the cache.
                    if (owner != currentAuid()) {
                        clearDesktopDeviceCache(dismissDialog = true)
                        return@runOnUiThread
                    }

                    // A failure marks the status failed and shows a toast only if the dialog was
                    // requested or is open; the previous cache is left as it was.
                    val devices = devicesOrError.getOrElse { error ->
                        desktopStatusFailed = true
                        renderDesktopStatus()
                        if (renderDialog || deviceManagementDialog?.isShowing == true) {
                            ToastUtils.showToast(
                                this, null,
                                getString(R.string.desktop_devices_load_failed, error.message ?: getString(R.string.unknown_error)),
                            )
                        }
                        return@runOnUiThread
                    }
                    // Non-null here, because a null binding already produced a failure above.
                    val boundBinding = currentBinding!!
                    // The name is empty when the bound id is not in the list, for example when no
                    // list was fetched. renderDesktopStatus then falls back to the id suffix.
                    desktopStatus = desktopStatus.update(
                        boundBinding.deviceId,
                        devices.firstOrNull { device -> device.id == boundBinding.deviceId }?.name.orEmpty(),
                        boundBinding.online,
                    )
                    desktopStatusKnown = true
                    desktopStatusFailed = false
                    renderDesktopStatus()
                    cachedDesktopDevices = devices
                    cachedBoundDesktopDeviceId = boundBinding.deviceId
                    cachedDesktopDevicesOwnerAuid = owner
                    // Meeting sync follows the account's bound desktop ("account:desktop"); a new one starts it afresh.
                    val target = "$owner:${boundBinding.deviceId}"
                    if (meetingTarget.value != target) { desktopMeetings.clear(); meetingTarget.value = target }
                    if (renderDialog || deviceManagementDialog?.isShowing == true) {
                        showDeviceManagementDialog(devices, cachedBoundDesktopDeviceId)
                    }
                }
            }
            if (dialogOpen) {
                chatHubService.devices { devicesJson: String -> apply(devicesJson) }
            } else {
                apply(null)
            }
        }
    }

    private fun refreshEnterpriseAvatar() {
        // Any earlier avatar load is cancelled before a new one starts. With no enterprise auid
        // nothing new is launched.
        avatarRefresh?.cancel()
        val auid = SecureStorage.getConfig().currentAccount.activeAccountId ?: return
        if (headerFragment != null) {
            avatarRefresh = lifecycleScope.launch {
                headerFragment?.setAvatar(
                    loadEnterpriseAvatar(applicationContext, auid),
                )
            }
        }
    }

    fun refreshHomeBackdrops() {
        // A backdrop is captured only while the status chip is visible.
        if (!desktopStatusVisible) return
        binding.desktopStatusBackdrop.captureBackdrop(binding.rvContainer)
    }

    /**
     * The coremio entry is refreshed before recordingAccount changes. The header falls back to the
     * default nickname and no avatar when no user is signed in.
     */
    fun refreshUserState() {
        resetRemotePages()
        refreshCoremioEntry()
        recordingAccount.value = currentAuid()
        clearDesktopDeviceCacheIfAccountChanged()
        headerFragment?.run {
            setConnected(isBound())
            val user = authRepository.currentUserInfo()
            if (user != null) {
                updateUserInfo(user.displayName.orEmpty(), user.avatarUrl)
            } else {
                updateUserInfo(getString(R.string.profile_default_nickname), null)
            }
            setStatusIcon(noteSyncService.pendingSyncIds.value.isNotEmpty())
        }
        refreshEnterpriseAvatar()
    }

    fun renderDesktopStatus() {
        val knownDevice = cachedDesktopDevices
            ?.firstOrNull { device -> device.id == desktopStatus.deviceId }
        headerFragment?.let { fragment ->
            val deviceName = knownDevice?.name.orEmpty()
            val version = knownDevice?.version
            fragment.binding?.run {
                // The upgrade hint is shown unless the desktop version parses as 3.27 or later.
                val hideUpgrade = version == null || run {
                    // A version that does not match the pattern, or whose groups are not numbers,
                    // shows the hint. With groups 3 and 26 the hint shows; with 3 and 27 or 4 and
                    // 0 it is hidden.
                    val groups = VersionParser.pattern.matchEntire(version.trim())?.groupValues
                        ?: return@run false
                    val major = groups[1].toIntOrNull() ?: return@run false
                    val minor = groups[2].toIntOrNull() ?: return@run false
                    major > 3 || major == 3 && minor >= 27
                }
                desktopUpgrade.visibility = if (hideUpgrade) View.GONE else View.VISIBLE
                desktopUpgrade.text = fragment.getString(
                    R.string.desktop_version_update_required,
                    deviceName.ifBlank { fragment.getString(R.string.offline_account_desktop_unknown) },
                )
            }
        }
        binding.desktopStatus.setOnClickListener {
            showDeviceManagement()
        }
        // Checked in priority order: unbound first, then failure, then still checking, then
        // missing device, then online state.
        val reason = when {
            !isBound() -> getString(R.string.desktop_reason_unbound)
            desktopStatusFailed -> getString(R.string.desktop_reason_unavailable)
            !desktopStatusKnown -> getString(R.string.desktop_reason_checking)
            desktopStatus.deviceId.isBlank() -> getString(R.string.desktop_reason_missing_device)
            desktopStatus.online -> getString(R.string.desktop_reason_peer_online)
            else -> getString(R.string.desktop_reason_peer_offline)
        }
        // The label falls back from the device name to "Desktop " plus the id's last six
        // characters, so id "abc123456789" gives "Desktop 456789". Failing that, it uses the
        // unknown-desktop string.
        val text = desktopStatus.deviceName
            .ifBlank {
                if (desktopStatus.deviceId.isNotBlank()) "Desktop " + desktopStatus.deviceId.takeLast(6) else ""
            }
            .ifBlank { getString(R.string.offline_account_desktop_unknown) }
        // The checking icon shows only while bound and neither known nor failed. The online icon
        // needs known, online and not failed; every other case is offline.
        val iconRes = when {
            isBound() && !desktopStatusKnown && !desktopStatusFailed ->
                R.drawable.ic_desktop_status_checking
            desktopStatusKnown && desktopStatus.online && !desktopStatusFailed ->
                R.drawable.ic_desktop_status_online
            else -> R.drawable.ic_desktop_status_offline
        }
        val icon = ContextCompat.getDrawable(this, iconRes)
        val color = ColorResolver.getColor(this, R.color.pet_text_primary)
        val chevron = ContextCompat.getDrawable(this, R.drawable.ic_inline_arrow_right)
            ?.mutate()?.apply { setTint(color) }
        binding.desktopStatus.text = text
        // The accessibility description joins the label and the reason with a middle dot, for
        // example "Desktop 456789 · <reason>".
        binding.desktopStatus.contentDescription = "$text \u00b7 $reason"
        binding.desktopStatus.setTextColor(color)
        binding.desktopStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
            icon,
            null,
            chevron,
            null,
        )
    }

    /*
     * Hosts the main screen, which holds a root list with a header and a desktop status panel, a
     * container for routed pages, an optional knowledge upload queue rail and bottom tab buttons.
     * renderNavigation is the central pass: it works out the visible page from navigation and sign-in
     * state, adds missing root pages, sets lifecycle limits on every retained page in one transaction,
     * then updates the layout, visibility and accessibility of the views around it. resetRemotePages
     * and returnToRoot first change navigation state and remove fragments, then call renderNavigation
     * so the screen matches the new stacks. Other methods request screen-capture consent for playback,
     * clean shared titles, schedule note sync and wire recorder callbacks.
     */
    fun renderNavigation() {
        if (supportFragmentManager.isStateSaved) return
        // A page just committed (openEditor, openCoremio, openMedia) is added first, so it is found below as the visible page.
        supportFragmentManager.executePendingTransactions()
        val authenticated = isBound()
        val destination = navigation.currentDestination
        // True only when signed in and the current destination's stack is at its root, so no
        // routed page covers the list.
        val browsingRoot = authenticated && navigation.isAtRoot()
        val rootRoute = if (authenticated) {
            // Ordinals 0, 1, 2 and 4 each have a root page, while ordinal 3 and any other value
            // give none, so no root page is added for them.
            when (destination.ordinal) {
                0 -> "chat"
                1 -> "coremio"
                2 -> "workspace"
                4 -> "knowledge"
                else -> null
            }
        } else {
            null
        }
        // A route on the stack wins; otherwise a signed-in user falls back to the root tag, e.g.
        // destination ordinal 4 gives "root:knowledge".
        var target = navigation.currentRoute()
            ?: if (authenticated) rootRoute?.let { "root:$it" } else null
        // Signed out, only a settings page may stay on screen.
        if (!authenticated &&
            (supportFragmentManager.findFragmentByTag(target) as? RecordingPageFragment)?.page?.pageName != "settings"
        ) {
            target = null
        }
        // Add the root page of the current destination when it is missing.
        if (target != null && !browsingRoot && supportFragmentManager.findFragmentByTag(target) == null) {
            // The new root page is added under the target tag, so the lookup above finds it on the
            // next pass and it is not added twice.
            rootRoute?.let { route ->
                val rootTransaction = supportFragmentManager.beginTransaction()
                rootTransaction.add(R.id.page_container, RecordingPageFragment().apply {
                    arguments = Intent().putExtra("extra_entry_route", route).extras ?: Bundle()
                }, target)
                rootTransaction.commitNow()
            }
        }
        // While browsing the root, no page is shown even if a target exists, and the page
        // container is hidden below.
        val desiredRoute = target?.takeIf { !browsingRoot }
        val selectedPage = desiredRoute?.let { supportFragmentManager.findFragmentByTag(it) }
            as? RecordingPageFragment
        visibleEditor = selectedPage
        // An overlay page draws over the root content and hides it from accessibility.
        val coremioActive = selectedPage?.page?.pageName == "coremio"
        val coremioContent = browsingRoot || coremioActive
        // All four checks must pass. A landscape screen 960dp wide shows the rail, while 800dp
        // does not. Before the first layout, binding.main.width is 0, so the rail stays hidden
        // until the view is measured.
        val showQueueRail = coremioContent &&
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            resources.configuration.screenWidthDp >= 880 &&
            binding.main.width >= dp(880)
        val transaction = supportFragmentManager.beginTransaction()
        // One transaction covers every retained page. The target, and the rail when it is shown,
        // may reach RESUMED, and every other page is capped at STARTED.
        retainedPages().forEach { page ->
            if (if (page.tag == "root:knowledge-upload-queue-rail") showQueueRail else page.tag == target) {
                transaction.show(page)
                transaction.setMaxLifecycle(page, Lifecycle.State.RESUMED)
            } else {
                transaction.hide(page)
                transaction.setMaxLifecycle(page, Lifecycle.State.STARTED)
            }
        }
        // The rail page is created lazily, the first time it is needed.
        if (showQueueRail && supportFragmentManager.findFragmentByTag("root:knowledge-upload-queue-rail") == null) {
            transaction.add(R.id.queue_rail_container, RecordingPageFragment().apply {
                arguments = Intent()
                    .putExtra("extra_entry_route", "knowledge-upload-queue-rail")
                    .extras ?: Bundle()
            }, "root:knowledge-upload-queue-rail")
        }
        transaction.commitNow()
        binding.apply {
            queueRailContainer.visibility = if (showQueueRail) View.VISIBLE else View.GONE
            // With the rail shown, the right edges of these views attach to the rail's left edge
            // instead of the parent's. Writing layoutParams back makes the change take effect.
            listOf(fragmentHeader, rvContainer, desktopStatusPanel).forEach { view ->
                (view.layoutParams as ConstraintLayout.LayoutParams).apply {
                    rightToRight = if (showQueueRail) ConstraintLayout.LayoutParams.UNSET else ConstraintLayout.LayoutParams.PARENT_ID
                    rightToLeft = if (showQueueRail) R.id.queue_rail_container else ConstraintLayout.LayoutParams.UNSET
                    view.layoutParams = this
                }
            }
        }
        recordingListVisible.value = browsingRoot
        updateBottomControls()
        placePageContainer()
        binding.pageContainer.apply {
            // Lifts the page container 1dp so an overlay page draws above the sibling root views.
            translationZ = if (coremioActive) dp(1).toFloat() else 0f
            visibility = if (desiredRoute != null) View.VISIBLE else View.GONE
        }
        listOf(
            binding.fragmentHeader,
            binding.rvContainer,
            binding.desktopStatusPanel
        ).forEach { it.visibility = if (coremioContent) View.VISIBLE else View.GONE }
        // A signed-out user with no page still sees the header.
        if (!authenticated && desiredRoute == null) binding.fragmentHeader.visibility = View.VISIBLE
        listOf(
            binding.fragmentHeader,
            binding.rvContainer,
            binding.desktopStatusPanel,
            binding.layoutBottomControls,
            binding.queueRailContainer
        ).forEach {
            // Hides the root views from accessibility services while an overlay page covers them.
            it.importantForAccessibility = if (coremioActive) {
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            } else {
                View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            }
        }
        headerFragment?.apply {
            searching = showQueueRail
            // The list's filters (the model's, which a screen made again or the queue notice keeps
            // or clears) are the header's: its label and its sheet start from them.
            selectedFilters = this@MainActivity.viewModel.selectedFilters.value
            binding?.let { boundBinding ->
                updateBoundLayout()
                boundBinding.ivLogo.setText(R.string.app_logo_text)
                // The bound layout that opens the header menu is hidden here, so the logo opens it.
                boundBinding.ivLogo.setOnClickListener { showMenu(it) }
                boundBinding.tvUsername.visibility = View.GONE
                boundBinding.rvFilters.visibility = View.GONE
                TooltipCompat.setTooltipText(boundBinding.queueSearch, getString(R.string.queue_search))
                boundBinding.queueSearch.setOnClickListener { onSearchClick?.invoke() }
                boundBinding.queueCategory.setOnClickListener { onCategoryClick?.invoke() }
                boundBinding.uploadFilter.text = TextFormatter.format(
                    getString(R.string.upload_filter),
                    ToolMode.entries.filter { it in selectedFilters }.map { getString(it.titleRes) }
                )
                boundBinding.uploadFilter.isSelected = selectedFilters.isNotEmpty()
                boundBinding.uploadFilter.setOnClickListener { showFilterSheet(boundBinding) }
            }
        }
        binding.tabCoremio.visibility = if (authenticated && navigation.coremioEnabled) View.VISIBLE else View.GONE
        // Marks only the tab whose destination matches the current one as selected.
        destinationButtons.forEach { (tabDestination, button) ->
            button.isSelected = destination == tabDestination
            button.imageTintList = ColorStateList.valueOf(Color.parseColor("#0B1328"))
        }
        ViewCompat.requestApplyInsets(binding.layoutBottomControls)
        renderDesktopStatus()
        updateEmptyState(viewModel.visibleStats.value)
    }

    private fun requestPlaybackConsent(options: CaptureOptions, auid: String) {
        val projectionManager = getSystemService(MediaProjectionManager::class.java)!!
        // Stored before launching so the result handler can match the consent to these options and
        // this account.
        pendingPlaybackConsent = Pair(options, auid)
        runCatching {
            // On Android 14 and newer, the consent screen is limited to capturing the default
            // display.
            val consentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                projectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay())
            } else {
                projectionManager.createScreenCaptureIntent()
            }
            playbackConsentLauncher.launch(consentIntent)
        }.onFailure { error ->
            pendingPlaybackConsent = null
            Logger4.Logger2.w(error, "Failed to open app playback authorization")
            ToastUtils.showTimedToast(this, NoticeType.WARNING, getString(R.string.screen_projection_start_failed), 2500L)
        }
    }

    /**
     * The suffix is compared as given, so it must already be lowercase, while the MIME type is
     * lowercased first, e.g. "IMAGE/HEIC" matches.
     */
    private fun requiresHeifConversion(suffix: String, type: String) = suffix in listOf("heic", "heif") ||
        type.lowercase(Locale.ROOT) in listOf("image/heic", "image/heif")

    private fun resetRemotePages() {
        if (supportFragmentManager.isStateSaved) return
        // A signed-out user maps to null, so signing out also counts as a change of account.
        val authUid = currentAuid().takeIf { isBound() }
        // Runs only when the account differs from the one the stacks belong to, so repeated calls
        // for the same account do nothing.
        if (navigation.scopeAuid != authUid) {
            navigation.scopeAuid = authUid
            navigation.pages.values.forEach { it.clear() }
            navigation.currentDestination = NavigationDestination.KNOWLEDGE
            chatHubService.disconnect()
            // Transactions still pending (a page's lifecycle limit) run first, before their pages go.
            supportFragmentManager.executePendingTransactions()
            val transaction = supportFragmentManager.beginTransaction()
            // Removes every retained page, because pages of the previous account must not stay on
            // screen.
            retainedPages().forEach(transaction::remove)
            transaction.commitNow()
            renderNavigation()
        }
    }

    /**
     * Only fragments tagged "page:" or "root:" are managed here, and any other fragment is left
     * alone.
     */
    private fun retainedPages(): List<Fragment> =
        supportFragmentManager.fragments.filter { it.tag?.startsWith("page:") == true || it.tag?.startsWith("root:") == true }

    private fun returnToRoot(destination: NavigationDestination) {
        if (supportFragmentManager.isStateSaved) return
        val transaction = supportFragmentManager.beginTransaction()
        // Throws IllegalArgumentException for RECORD, which has no root to return to.
        require(destination != NavigationDestination.RECORD)
        navigation.select(destination)
        // A reversed copy is taken before the stack is cleared, so the fragments are removed
        // starting from the top of the stack.
        val removed = navigation.pages.getValue(navigation.currentDestination).reversed()
        navigation.pages.getValue(navigation.currentDestination).clear()
        removed.forEach { route ->
            supportFragmentManager.findFragmentByTag(route)?.let(transaction::remove)
        }
        transaction.commitNow()
        renderNavigation()
    }

    // Collapses whitespace, trims dots and slashes from both ends and limits the length.
    private fun sanitizeSharedTitle(raw: String, max: Int = 32): String {
        // Example: "  ../My\nNotes/ " becomes "My Notes". A title longer than max is cut to max
        // characters, and any whitespace left at the new end is trimmed.
        val oneLine = raw.replace("[\\r\\n\\t]+".toRegex(), " ")
            .replace("\\s+".toRegex(), " ")
            .trim()
        val safe = oneLine.trim('.', '/', '\\')
        if (safe.length <= max) return safe
        return safe.take(max).trim()
    }

    private fun scheduleSharedNoteForSync(noteId: String?) {
        // A null id is ignored.
        noteId ?: return
        noteSyncService.scheduleNoteIfDirty(noteId)
    }

    /**
     * Only raises the flag, and no scrolling happens here.
     */
    fun scrollToTop() { pendingScrollToTop = true }

    fun setDesktopStatusVisible(visible: Boolean, animated: Boolean = true) {
        if (!navigation.isAtRoot() && animated) return
        // Does nothing when the panel is already in the requested state.
        if (visible == desktopStatusVisible) return
        desktopStatusVisible = visible
        // Listeners are removed before cancelling, so a running fade's end callback cannot act on
        // the new state.
        desktopStatusAnimator?.removeAllListeners()
        desktopStatusAnimator?.cancel()
        desktopStatusAnimator = null
        binding.desktopStatusPanel.apply {
            binding.desktopStatus.isClickable = visible
            binding.desktopStatus.isFocusable = visible
            importantForAccessibility = if (visible) {
                View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            } else {
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            }
            if (visible) {
                this.visibility = View.VISIBLE
                // The backdrop is captured from the list before the panel shows.
                binding.desktopStatusBackdrop.captureBackdrop(binding.rvContainer)
            }
            val target = if (visible) 1f else 0f
            if (!animated) {
                alpha = target
                // INVISIBLE rather than GONE keeps the panel's layout space when it is hidden.
                this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
                return
            }
            desktopStatusAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, target)
                .setDuration(250)
                .also {
                    // At the end the panel is hidden unless it was meant to show meanwhile
                    // (AnimationCleanupListener kind 0).
                    it.doOnEnd { if (!desktopStatusVisible) this.visibility = View.INVISIBLE }
                    it.start()
                }
        }
    }

    private fun setupBackNavigation() {
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, MainBackCallback(this).also { backCallback = it })
    }

    private fun setupRecorderCallbacks() {
        // The coroutine runs in this activity's scope.
        CoroutineLauncher.launch(ObjectUtils.scopeOf(this), null, null, { runMainActivityCase(this@MainActivity, 21) }, 3)
        // Each recorder callback below keeps a reference to this activity.
        audioRecorderManager.pendingState = { onRecordingAutoStopped() }
        audioRecorderManager.stateJobA = { error: RecordingErrorCode -> onRecordingError(error) }
        audioRecorderManager.stateJobB = { interruption: RecordingInterruption -> onRecordingInterrupted(interruption) }
        audioRecorderManager.playbackJob = { onRecordingResumed() }
    }

    /*
     * Turns recording-service callbacks into UI feedback on the main thread: toasts, a dialog,
     * notification updates and bottom-bar state. It also gathers URIs from share intents, shows the
     * about dialog, toggles the Coremio navigation tab and runs the desktop device management panel.
     * In the device flow, showDeviceManagement reads cached devices only when they belong to the
     * current account, shows them right away, and then always refreshes. showDeviceManagementDialog
     * builds one SetupPanel or reuses it, then updates its rows in place. The panel, its dialog and
     * the device caches are shared activity state, and the dialog's dismiss listener clears the panel
     * references.
     */
    /**
     * Stops and saves before showing the dialog, so the recording is already stored when the user
     * sees it. The quantity string is asked for count 3 and formatted with 3. The confirm action
     * does nothing and there is no cancel handler.
     */
    private fun onRecordingAutoStopped() {
        runOnUiThread {
            stopRecordingAndSave()
            val title = getString(R.string.recording_auto_stopped_title)
            val message = resources.getQuantityString(R.plurals.recording_auto_stopped_message, 3, 3)
            val confirmText = getString(R.string.button_ok)
            Dialogs.showConfirmDialog(this, title, message, confirmText, positiveAction = {}, negativeAction = null)
        }
    }

    /**
     * Messages are chosen by ordinal, so they depend on the declaration order of
     * RecordingErrorCode; reordering that enum would pair errors with the wrong text.
     */
    private fun onRecordingError(error: RecordingErrorCode) {
        runOnUiThread {
            val message = when (error.ordinal) {
                0 -> getString(R.string.recording_error_start_timeout)
                1 -> getString(R.string.recording_error_start_failed)
                2 -> getString(R.string.recording_error_stop_timeout)
                3 -> getString(R.string.recording_error_stop_failed)
                4 -> getString(R.string.recording_error_runtime)
                5 -> getString(R.string.recording_error_server_died)
                6 -> getString(R.string.recording_error_file_too_large)
                else -> throw NoWhenBranchMatchedException()
            }
            ToastUtils.showErrorToast(this, message)
            val ordinal = error.ordinal
            // These errors end the recording, so the service and the bottom bar are reset
            if (ordinal == 0 || ordinal == 1 || ordinal == 4 || ordinal == 5) {
                stopService(Intent(this, RecordingService::class.java))
                bottomBarFragment?.onRecordingStateChanged(RecordingState.IDLE)
            }
        }
    }

    /**
     * The service is not stopped here: the notification is marked paused and the session details
     * are logged, so an interruption can later end in onRecordingResumed.
     */
    private fun onRecordingInterrupted(interruption: RecordingInterruption) {
        runOnUiThread {
            updateRecordingNotification(isPaused = true)
            ToastUtils.showTimedToast(this, NoticeType.WARNING, getString(R.string.recording_interrupted), 2500L)
            AppLogger.log.w(
                """
                    Recording interrupted, paused for automatic resume
                    sessionId=${interruption.sessionId}
                    reason=${interruption.reason}
                    detail=${interruption.detail}
                    """.trimIndent(),
            )
        }
    }

    /**
     * Reverses the paused flag set in onRecordingInterrupted and confirms with a success toast.
     */
    private fun onRecordingResumed() {
        runOnUiThread {
            updateRecordingNotification(isPaused = false)
            ToastUtils.showSuccessToast(this, getString(R.string.recording_resumed))
        }
    }

    /**
     * ACTION_SEND_MULTIPLE carries a list in EXTRA_STREAM, while other actions carry at most one
     * URI. Clip items without a URI and file-scheme URIs are skipped. Clip URIs come first and
     * distinct keeps the first copy, so clip [a, b] and stream [b] give [a, b].
     */
    private fun sharedUris(intent: Intent): List<Uri> {
        val streams = if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: emptyList()
        } else {
            listOfNotNull(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }
        val clipUris = intent.clipData
            ?.let { clip ->
                buildList {
                    for (index in 0 until clip.itemCount) {
                        clip.getItemAt(index).uri?.let { add(it) }
                    }
                }
            }
            .orEmpty()
        return (clipUris + streams).distinct().filter { it.scheme != "file" }
    }

    /**
     * The four info lines are joined with newlines into one message. The negative button only
     * dismisses. The positive button dismisses first and then calls updateChecker.check(true).
     */
    private fun showAboutDialog() {
        val appNameInfo = "${getString(R.string.about_app_name_label)}: ${getString(R.string.app_display_name)}"
        val appInfo11 = "${getString(R.string.about_version_name_label)}: 3.30.4"
        val appInfo22 = "${getString(R.string.about_version_code_label)}: 44"
        val appInfo33 = "${getString(R.string.about_package_label)}: ai.brironex"
        val appInfoText = "$appNameInfo\n$appInfo11\n$appInfo22\n$appInfo33"
        val dialog = MessageDialog(this, 6)
        dialog.titleView.text = getString(R.string.about_title)
        dialog.setMessage(R.dimen.text_size_message, appInfoText)
        MessageDialog.addButton(dialog, DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_close), false, {
            dialog.dismiss()
        }, 12)
        MessageDialog.addButton(dialog, DialogInterface.BUTTON_POSITIVE, getString(R.string.update_check), false, {
            dialog.dismiss()
            updateViewModel.checker.check(true)
        }, 12)
        dialog.show()
    }

    /**
     * Shown only when no detail view is open, the account still matches and the activity is alive.
     * The action checks the account again at click time, because it may have changed while the
     * notice was visible; it then clears the selection, returns to the upload queue and scrolls
     * the list to the top.
     */
    fun showCaptureQueueNotice(account: String, message: Int) {
        if (!navigation.isDetailShown() && currentAuid() == account && !isFinishing && !isDestroyed) {
            binding.actionNotice.showNotice(getString(message), getString(R.string.action_notice_view)) {
                if (currentAuid() == account && !supportFragmentManager.isStateSaved) {
                    viewModel.setFilters(emptySet())
                    returnToUploadQueue(true)
                    (binding.rvNotes.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                }
            }
        }
    }

    /**
     * openConnectors is reached only when isBound() is true; otherwise the bind flow is started
     * with 6 and this call ends.
     */
    private fun showConnectors() {
        if (!isBound()) {
            bindValueLauncher.launch(6)
            return
        }
        openConnectors()
    }

    /**
     * Returns early when nothing changes. Hiding the tab while COREMIO is the destination moves it
     * to KNOWLEDGE, so navigation never rests on a hidden tab; visibility is set before
     * renderNavigation so the render sees the final state.
     */
    private fun showCoremioEntry(shown: Boolean) {
        if (navigation.coremioEnabled == shown) return
        navigation.coremioEnabled = shown
        if (!shown && navigation.currentDestination == NavigationDestination.COREMIO) {
            navigation.currentDestination = NavigationDestination.KNOWLEDGE
        }
        binding.tabCoremio.visibility = if (shown) View.VISIBLE else View.GONE
        renderNavigation()
        AppLogger.log.i("coremio_entry_changed shown=$shown")
    }

    /**
     * Clears a stale cache first so the owner check below compares against the right account. The
     * refresh always runs; presentWhenFinished is true only when no cached list could be shown,
     * leaving the refresh to open the dialog.
     */
    private fun showDeviceManagement() {
        if (!isBound()) {
            ToastUtils.showTimedToast(this, NoticeType.WARNING, getString(R.string.devices_unbound), 2500L)
            return
        }
        clearDesktopDeviceCacheIfAccountChanged()
        val currentAuid = currentAuid()
        val availableDevices = cachedDesktopDevices?.takeIf {
            cachedDesktopDevicesOwnerAuid == currentAuid
        }
        if (availableDevices != null) {
            showDeviceManagementDialog(availableDevices, cachedBoundDesktopDeviceId)
        } else {
            ToastUtils.showTimedToast(this, NoticeType.WARNING, getString(R.string.devices_loading), 1200L)
        }
        refreshDesktopDevices(presentWhenFinished = availableDevices == null)
    }

    private fun showDeviceManagementDialog(
        devices: List<DesktopDevice>,
        boundDesktopDeviceId: String?,
    ) {
        // Callbacks: refresh without presenting; select, which binds only a different device and
        // always dismisses; and remote, which opens only while the cached list still belongs to
        // the current account.
        val view = deviceManagementView ?: SetupPanel(
            this,
            { refreshDesktopDevices(false) },
            { deviceId ->
                if (!deviceId.equals(cachedBoundDesktopDeviceId)) {
                    bindDesktopDevice(deviceId)
                }
                deviceManagementDialog?.dismiss()
            },
            { deviceId ->
                if (cachedDesktopDevicesOwnerAuid == currentAuid()) {
                    deviceManagementDialog?.dismiss()
                    NoteEditorActivity.presentRemoteDesktop(this, deviceId)
                }
            },
        ).also { panel ->
            deviceManagementView = panel
            deviceManagementDialog = panel.buttonFactory
            panel.buttonFactory.setOnDismissListener {
                // A newer panel may already have replaced this one
                if (deviceManagementDialog === panel.buttonFactory) {
                    deviceManagementDialog = null
                    deviceManagementView = null
                }
            }
        }
        val dialog = view.buttonFactory
        // An empty list gets its own title and subtitle, so the panel still explains itself when
        // no devices exist.
        val title = getString(if (devices.isEmpty()) R.string.devices_empty_title else R.string.devices_title)
        val subtitle = getString(if (devices.isEmpty()) R.string.devices_empty_subtitle else R.string.devices_subtitle)
        val items = devices.map { device ->
            val isBoundDevice = device.id == boundDesktopDeviceId
            // Blank parts are dropped and the rest joined with " · "; if all are blank a fallback
            // string is used, and the bound label goes in front. Example: "Windows", "", "2.1" on
            // the bound device gives "<bound label> · Windows · 2.1".
            var details = listOf(device.platform, device.osVersion, device.appVersion)
                .filter { !it.isBlank() }
                .joinToString(" \u00b7 ")
            val boundLabel = getString(R.string.device_bound_label).takeIf { isBoundDevice }
            if (details.isBlank()) {
                details = getString(R.string.device_details_unknown)
            }
            val summary = listOfNotNull(boundLabel, details).joinToString(" \u00b7 ")
            DeviceListItem(device.id, deviceDisplayName(device), summary)
        }
        val refreshing = isRefreshingDesktopDevices
        val context = view.activity
        val selectedId = boundDesktopDeviceId!!
        dialog.titleView.text = title
        val subtitleView = view.titleView
        // Set only on change, which avoids resetting the text view on every refresh render.
        if (subtitleView.text.toString() != subtitle) {
            subtitleView.text = subtitle
        }
        // Cleared on each render, so no earlier status stays on the panel.
        view.statusView.text = ""
        view.currentKey = selectedId
        // Rows are only rebuilt when the device list or the selection changed
        val state = Pair(items, selectedId)
        if (view.pendingSelection != state) {
            // Rows whose ids left the list are removed from all three maps and from the container,
            // which keeps the maps and the visible rows in step.
            val ids = items.map { it.id }.toSet()
            val staleIds = view.radioButtons.keys.filter { it !in ids }
            for (id in staleIds) {
                view.radioButtons.remove(id)
                view.imageButtons.remove(id)
                view.contentLayout.removeView(view.labelMap.remove(id))
            }
            for (item in items) {
                // A row is built only for an id seen for the first time; existing buttons are
                // reused and only get new text and styling below.
                val radioButton = view.radioButtons.getOrPut(item.id) {
                    val button = RadioButton(context)
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.resources.getDimension(R.dimen.text_size_button))
                    // The checked state comes first because the first matching state set wins; the
                    // empty set matches everything else.
                    button.buttonTintList = ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_checked), IntArray(0)),
                        intArrayOf(
                            ColorResolver.getColor(context, R.color.accent),
                            ColorResolver.getColor(context, R.color.text_secondary),
                        ),
                    )
                    button.setTextColor(ColorResolver.getColor(context, R.color.text_primary))
                    // The 56dp right padding leaves room for the 44dp remote button plus its 6dp
                    // end margin (50dp), so the label does not run under it.
                    button.setPadding(view.dpToPx(12), view.dpToPx(10), view.dpToPx(56), view.dpToPx(10))
                    button.minHeight = view.dpToPx(72)
                    button.setOnClickListener { view.firstToggle(item.id) }
                    val row = FrameLayout(button.context)
                    val rowParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    rowParams.topMargin = view.dpToPx(8)
                    row.layoutParams = rowParams
                    row.addView(
                        button,
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        ),
                    )
                    val remoteButton = ImageButton(button.context)
                    remoteButton.setImageResource(R.drawable.ic_remote_desktop)
                    val value = TypedValue()
                    remoteButton.context.theme
                        .resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)
                    remoteButton.background = ContextCompat.getDrawable(remoteButton.context, value.resourceId)
                    // The tag includes the device id, so each row's remote button can be found by
                    // its device.
                    remoteButton.tag = "desktop-device-remote-${item.id}"
                    val onRemoteClick = view.secondToggle
                    remoteButton.setOnClickListener { onRemoteClick(item.id) }
                    val remoteParams = FrameLayout.LayoutParams(
                        view.dpToPx(44),
                        view.dpToPx(44),
                        Gravity.END or Gravity.CENTER_VERTICAL,
                    )
                    remoteParams.marginEnd = view.dpToPx(6)
                    row.addView(remoteButton, remoteParams)
                    view.imageButtons[item.id] = remoteButton
                    view.labelMap[item.id] = row
                    // New rows are added at the end, so rows stay in the order their devices first
                    // appeared.
                    view.contentLayout.addView(row)
                    button
                }
                val remoteButton = view.imageButtons[item.id]
                remoteButton?.contentDescription = "${context.getString(R.string.remote_desktop)} \u00b7 ${item.name}"
                // The label is the name, a newline and the detail. The name is bold, and the
                // detail size and color spans run from name.length to the end. For "Desk" and
                // "Mac" the text is "Desk\nMac" with length 8, so those spans cover 4 to 8.
                val detailSuffix = if (item.detail.isBlank()) "" else "\n" + item.detail
                val label = SpannableString(item.name + detailSuffix)
                label.setSpan(StyleSpan(Typeface.BOLD), 0, item.name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (!item.detail.isBlank()) {
                    label.setSpan(
                        AbsoluteSizeSpan(radioButton.resources.getDimensionPixelSize(R.dimen.text_size_body)),
                        item.name.length,
                        label.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    label.setSpan(
                        ForegroundColorSpan(ColorResolver.getColor(context, R.color.text_secondary)),
                        item.name.length,
                        label.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
                radioButton.text = label
                // The checked state is set from selectedId on every rebuild, and the fill and
                // stroke colors below follow it, so the selected row is always highlighted.
                radioButton.isChecked = item.id == selectedId
                val fillColor = if (radioButton.isChecked) Color.parseColor("#F5F7FF") else Color.WHITE
                val strokeColor = ColorResolver.getColor(context, if (radioButton.isChecked) R.color.radio_checked else R.color.radio_unchecked)
                val background = GradientDrawable()
                background.setColor(fillColor)
                background.setCornerRadius(view.dpToPx(14).toFloat())
                background.setStroke(view.dpToPx(1), strokeColor)
                radioButton.background = background
            }
            // Stored only after a rebuild, so a later call with an equal pair skips all row work.
            view.pendingSelection = state
        }
        // The refreshing state is applied on every call, even when the rows were not rebuilt.
        view.setBusy(refreshing)
        // Showing only when hidden lets a render after a refresh update the open dialog in place.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /*
     * Hosts the main note screen and ties together recording setup, stopping and saving recordings,
     * the feedback dialog, the note list's empty state and uploads of captured files and photos. A
     * recording starts in showRecordingSetup: confirming the setup dialog stores
     * pendingRecordingOptions and fires the bottom bar's start callback. Saving goes through
     * stopRecordingAndSave, which first adds a ProcessingLocal note and then moves that same note to
     * its final sync state from the save outcome. Most background work runs in lifecycle or view-model
     * scopes, and its callbacks first check that the same account is still current, or that the
     * activity is still alive, before touching the UI. The isSubmittingFeedback and recordingSetup
     * fields guard against running a feedback submission or a setup dialog twice.
     */
    /**
     * Shows the feedback dialog only when an account is bound and no submission is running;
     * otherwise it shows a 2500 ms warning and returns. The dialog's submit button feeds into
     * submitFeedback.
     */
    private fun showFeedbackReport() {
        if (!isBound()) {
            ToastUtils.showTimedToast(
                this,
                NoticeType.WARNING,
                getString(R.string.account_auth_not_ready),
                2500L
            )
            return
        }
        if (isSubmittingFeedback) {
            ToastUtils.showTimedToast(
                this,
                NoticeType.WARNING,
                getString(R.string.feedback_submitting_wait),
                2500L
            )
            return
        }

        // Routed through submitFeedback, so the in-flight check runs again at submit time, not
        // only when the dialog opens.
        val onSubmit = { description: String, controller: FeedbackController ->
            submitFeedback(description, controller)
        }
        val feedbackDialog = MessageDialog(this, 6)
        val binding = DialogFeedbackBinding.inflate(LayoutInflater.from(this))
        feedbackDialog.titleView.setText(getString(R.string.feedback_report_title))
        feedbackDialog.contentLayout.addView(binding.root)
        feedbackDialog.setCanceledOnTouchOutside(false)
        val feedbackWatcher = FeedbackController(feedbackDialog, binding)
        MessageDialog.addButton(feedbackDialog, -2, getString(R.string.cancel), false, { feedbackDialog.dismiss() }, 12)
        // An empty or whitespace-only description shows the error instead of sending; otherwise the
        // dialog shows that it is sending, and the trimmed text goes out cut to 10000 characters.
        val submitBtn = MessageDialog.addButton(feedbackDialog, -1, getString(R.string.feedback_submit), false, {
            val description = binding.etDescription.text?.toString()?.trim().orEmpty()
            if (description.isEmpty()) {
                feedbackWatcher.showError(getString(R.string.feedback_description_required))
            } else {
                feedbackWatcher.setSubmitting(true)
                onSubmit(description.take(10000), feedbackWatcher)
            }
        }, 12)
        binding.etDescription.addTextChangedListener(FeedbackTextWatcher(binding, submitBtn))
        // The submit button starts disabled; the text watcher on the description field is given
        // this button.
        submitBtn.setEnabled(false)
        // Making the container focusable and giving it focus keeps the description field from
        // taking focus when the dialog opens.
        feedbackDialog.contentLayout.setFocusableInTouchMode(true)
        feedbackDialog.contentLayout.requestFocus()
        feedbackDialog.show()
        // One dispatcher handles root clicks (index 0), content clicks (index 1) and the editor
        // action. It is wired up after show().
        val feedbackEditorActionListener = {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(binding.etDescription.windowToken, 0)
            binding.etDescription.clearFocus()
        }
        binding.root.setOnClickListener(ActionClickListener(feedbackEditorActionListener, 0))
        feedbackDialog.contentLayout.setOnClickListener(ActionClickListener(feedbackEditorActionListener, 1))
        binding.etDescription.setOnEditorActionListener(ActionEditorListener(feedbackEditorActionListener))
    }

    /**
     * Always dismisses the dialog, but opens the QR scan screen in recovery mode only when secure
     * storage can recover this account. The personal auid extra is sent only for accounts without
     * a workspace id and prefers the expired value. For example, a null workspaceId with a null
     * expiredPersonalAuid sends account.personalAuid. The source extra uses expiredSource's name,
     * or account.source's name when that is null.
     */
    private fun recoverExpiredAccount(
        dialog: MessageDialog,
        account: Account,
        expiredPersonalAuid: String?,
        expiredSource: AccountScope?,
    ) {
        dialog.dismiss()
        if (SecureStorage.getConfig().isCurrent(account)) {
            val intent = Intent(this, ScanQRCodeActivity::class.java).putExtra("recover_account", true)
            startActivity(
                intent
                    .putExtra(
                        "recover_personal_auid",
                        if (account.activeAccountId == null) expiredPersonalAuid ?: account.personalId else null
                    )
                    .putExtra(
                        "recover_personal_source",
                        (expiredSource ?: account.scope).name
                    )
            )
        }
    }

    fun showRecordingHighlightsAvailability(requiresUpgrade: Boolean) {
        // Only meeting-mode sessions get this dialog; with no session or any other mode, the
        // method does nothing.
        if (audioRecorderManager.currentSession() == null || audioRecorderManager.mode != RecordingMode.MEETING) return
        Dialogs.showConfirmDialog(
            this,
            getString(R.string.recording_highlights_coming_title),
            getString(
                if (requiresUpgrade) R.string.recording_highlights_upgrade
                else R.string.recording_highlights_coming_message
            ),
            getString(R.string.confirm),
            null,
            {},
            null
        )
    }

    /**
     * Does nothing if a setup dialog is already showing or recording entry is busy. If no account
     * is bound, it launches the bind flow with code 2 instead. The default transcript language is
     * CJK when the current locale string contains "zh", and the second flag is true on Android 10
     * (API 29) and later.
     */
    private fun showRecordingSetup(previous: CaptureOptions? = null, preferredMode: RecordingMode? = null) {
        if (recordingSetup?.isShowing == true || recordingEntryBusy()) return

        if (!isBound()) {
            bindValueLauncher.launch(2)
            return
        }

        voiceMemoDictionary.prefetch()
        val auid = currentAuid()

        val options = RecordingSetupState(
            if ("zh" in AndroidUtils.currentLanguage(this)) TranscriptLanguage.CJK else TranscriptLanguage.ENGLISH_EUROPEAN,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q,
            { pendingOptions: CaptureOptions ->
                // Ignore the confirmation if the account changed while the setup was open.
                if (auid == currentAuid()) {
                    Analytics.logClickEvent("record_start", emptyMap())
                    pendingRecordingOptions = pendingOptions
                    bottomBarFragment?.onRecordClick?.invoke()
                }
            }
        )
        // Reopening with earlier options keeps their language and marks it as chosen. The mode
        // comes from the earlier options, then from preferredMode, and is applied only if the mode
        // is not locked and is available.
        if (previous != null) {
            options.languageSelected = true
            options.language = previous.language
        }
        val mode = previous?.mode ?: preferredMode
        if (mode != null && !options.modeLocked && options.isModeAvailable(mode)) {
            options.mode = mode
        }

        val setup = RecordingSetupDialog(this, options)
        recordingSetup = setup
        setup.show()
        // The follow-up setup task runs only on a first open while the account is still bound; a
        // reopen with earlier options skips it.
        if (!isBound() || previous != null) return

        CoroutineLauncher.launch(ObjectUtils.lifecycleScope(this), null, null, RecordingSetupTask(setup, auid, this, null, 9), 3)
    }

    /**
     * locateWorkspaceCard returning false, or a missing id, means the card was not found, and an
     * info popup says so.
     */
    private fun revealWorkspaceCard(auid: String?, cardId: String?) {
        val missingTarget = auid == null || cardId == null || !locateWorkspaceCard(auid, cardId)
        if (missingTarget) {
            ToastUtils.showToast(this, null, getString(R.string.card_missing))
        }
    }

    private fun createViewModelFactory() = MainViewModel.Factory(workspace.noteRepository())

    /**
     * The activity is held only through a WeakReference. Every callback does nothing once the
     * activity is gone or finishing, so a save that ends after the screen closes changes no UI;
     * a screen destroyed to be made again (the phone turned) hands the result to the list model
     * that the new screen shows.
     */
    private fun stopRecordingAndSave(askForCorrection: Boolean = false) {
        val activityRef = WeakReference(this)
        RecordingSaver.stopAndSave(
            workspace,
            { session: RecordingSession ->
                activityRef.get()
                    ?.takeUnless { it.isFinishing || it.isDestroyed }
                    ?.let { activity ->
                        activity.viewModel.upsertItem(
                            NoteListItem(
                                session.sessionId,
                                session.title,
                                session.startedAt,
                                SyncState.ProcessingLocal,
                                null,
                            )
                        )
                        activity.scrollToTop()
                    }
            },
            if (askForCorrection) CorrectionPromptTask(activityRef, null, 0) else null,
            { session: RecordingSession, result: SaveOutcome ->
                val id = session.sessionId
                val target = activityRef.get()
                    ?.takeUnless { it.isFinishing }
                    ?: return@stopAndSave

                // QueuedOutcome marks the note SavedPendingSync with its sync id. The popup text
                // depends on queueError: MAX_TASKS_REACHED shows the busy message, QUEUE_PAUSED
                // the paused message, and any other value the queue-full message. All of these are
                // shown as a success popup.
                when (result) {
                    is QueuedOutcome -> {
                        target.viewModel.updateStatus(
                            id,
                            SyncState.SavedPendingSync,
                            result.syncId
                        )
                        val message = when (result.queueError) {
                            RecordingQueueError.MAX_TASKS_REACHED -> R.string.recording_session_busy_message
                            RecordingQueueError.QUEUE_PAUSED -> R.string.recording_queue_paused
                            else -> R.string.recording_queue_full
                        }
                        ToastUtils.showSuccessToast(target, target.getString(message))
                        target.scrollToTop()
                    }

                    // A retained file removes the note from the list instead of marking it failed.
                    RetainedOutcome -> {
                        target.viewModel.removeItem(id)
                        ToastUtils.showTimedToast(
                            target,
                            NoticeType.WARNING,
                            target.getString(R.string.recording_file_retained),
                            2_500
                        )
                    }

                    // A failed save keeps the note but marks it Failed with no sync id.
                    FailedOutcome -> {
                        target.viewModel.updateStatus(
                            id,
                            SyncState.Failed,
                            null
                        )
                        ToastUtils.showTimedToast(
                            target,
                            NoticeType.WARNING,
                            target.getString(R.string.recording_queue_failed),
                            2_500
                        )
                    }
                }
            },
        )
    }

    private fun submitFeedback(
        description: String,
        controller: FeedbackController,
    ) {
        // A repeated submit resets the controller's submitting state and shows the wait message
        // inside the dialog instead of as a popup.
        if (isSubmittingFeedback) {
            controller.setSubmitting(false)
            controller.showError(getString(R.string.feedback_submitting_wait))
            return
        }

        isSubmittingFeedback = true
        CoroutineLauncher.launch(
            ObjectUtils.lifecycleScope(this),
            null,
            null,
            {
                val result = withContext(Dispatchers.IO) { diagnosticsRepository.submit(description) }
                // The submitting flag is cleared before either outcome is handled, so a new
                // submission is possible even after a failure.
                isSubmittingFeedback = false
                val error = result.exceptionOrNull()
                if (error == null) {
                    controller.popup.dismiss()
                    ToastUtils.showSuccessToast(this@MainActivity, getString(R.string.feedback_sent))
                } else {
                    // On failure the dialog stays open with the error, and the toast falls back to
                    // a string resource when the error has no message.
                    controller.setSubmitting(false)
                    controller.showError(error.message ?: getString(R.string.feedback_failed_default))
                    Timber.w(error, "Feedback submission failed from user menu")
                    ToastUtils.showErrorToast(this@MainActivity, getString(R.string.feedback_failed, error.message ?: getString(R.string.feedback_error_unknown)))
                }
            },
            3,
        )
    }

    private fun updateBottomControls() {
        // INVISIBLE rather than GONE, so the controls keep their layout space while hidden.
        binding.layoutBottomControls.visibility =
            if (webModals.isNotEmpty() || visibleEditor?.page?.pageName == "settings") View.INVISIBLE
            else View.VISIBLE
    }

    fun updateEmptyState(count: Int) {
        // Only zero shows the empty state. Any other count, negative included, shows the list.
        val hasVisibleResults = count != 0
        binding.rvNotes.isVisible = hasVisibleResults
        binding.layoutEmptyState.root.isVisible = !hasVisibleResults
    }

    private fun updateRecordingNotification(isPaused: Boolean) {
        // Does nothing without a current session; otherwise it sends the timer's current elapsed
        // milliseconds and the pause flag to the service notification.
        audioRecorderManager.currentSession()?.let {
            RecordingServiceActions.updateRecording(
                this,
                it.sessionId,
                it.title,
                audioRecorderManager.elapsedTracker.value,
                isPaused
            )
        }
    }

    private fun uploadCapturedFiles(
        target: CaptureUploadTarget,
        uris: List<Uri>,
        fromNavigation: Boolean,
        errorMessage: Int? = null,
        originalFiles: Map<Uri, File> = emptyMap(),
    ): Job? {
        // Returns null, and starts no work, when there are no URIs or the target account is not
        // the current one.
        if (uris.isEmpty() || target.account != currentAuid()) return null
        val viewModel = this.viewModel
        val filePicker = filePickerHelper
        val imagePicker = imagePickerHelper
        val onResult: (MainViewModel.FileUploadResult) -> Unit = { result ->
            CaptureUploadCallback(target, this, fromNavigation, errorMessage).invoke(result)
        }
        // Runs in the view-model scope rather than the activity's lifecycle scope, and the handle
        // is returned so callers can follow the job.
        return CoroutineLauncher.launch(
            viewModel.viewModelScope,
            null,
            null,
            {
                FileUploadJob(
                    uris,
                    viewModel,
                    onResult,
                    filePicker,
                    this@MainActivity,
                    target,
                    imagePicker,
                    originalFiles,
                )()
            },
            3,
        )
    }

    /** A file upload's result for target (CaptureUploadCallback mode 0, the upload sheet's callback). */
    fun showFileUploadResult(target: CaptureUploadTarget, fromNavigation: Boolean, errorMessage: Int?, result: MainViewModel.FileUploadResult) {
        // Results for an account that is no longer current are dropped.
        if (target.account == currentAuid()) {
            // On any success, a navigation upload with the navigation collapsed shows the
            // capture-queue notice, and every other case shows a count popup; both then scroll
            // to the top. With zero successes, errorMessage is shown only if one was given.
            if (result.successCount > 0) {
                if (fromNavigation && !navigation.isExpanded()) {
                    showCaptureQueueNotice(target.account, R.string.capture_queue_notice)
                } else {
                    ToastUtils.showSuccessToast(this, getString(R.string.file_upload_success, result.successCount))
                }
                scrollToTop()
            } else if (errorMessage != null) {
                ToastUtils.showTimedToast(this, NoticeType.WARNING, getString(errorMessage), 2500L)
            }
            // Duplicate names are joined with ", " ahead of the message. For example, two
            // duplicates a and b with zero successes and no errorMessage show only "a, b
            // <message>".
            if (result.duplicateNames.isNotEmpty()) {
                ToastUtils.showTimedToast(
                    this,
                    NoticeType.WARNING,
                    "${result.duplicateNames.joinToString(", ")} ${getString(R.string.file_upload_duplicates)}",
                    2500L
                )
            }
            if (result.unsupportedCount > 0) {
                ToastUtils.showTimedToast(
                    this,
                    NoticeType.WARNING,
                    getString(R.string.file_upload_unsupported, result.unsupportedCount),
                    2500L
                )
            }
        }
    }

    private fun uploadCapturedPhotos(
        target: CaptureUploadTarget,
        uris: List<Uri>,
        cameraOutput: File? = null,
        fromNavigation: Boolean = false,
    ) {
        // Once the launched job completes, the camera output file, if any, is deleted.
        CoroutineLauncher.launch(
            ObjectUtils.lifecycleScope(this),
            null,
            null,
            { CaptureUploadLambda(this@MainActivity, uris, target, cameraOutput, fromNavigation)(this) },
            3,
        ).invokeOnCompletion { cameraOutput?.delete() }
    }

    /**
     * The target is passed as a lambda, so each dictionary request reads the account and desktop
     * current at that moment.
     */
    private fun createVoiceMemoDictionary() = VoiceMemoDictionary(
        ObjectUtils.lifecycleScope(this),
        { voiceMemoTarget() },
        { target: SyncTarget, method: String, params: JSONArray -> SendRemoteRequest(target, method, params, this) },
    )

    fun voiceMemoTarget(): SyncTarget? {
        val auid = currentAuid()
        val boundDesktop = boundDesktop()
        // There is no target when no account is bound, the auid is null or the bound desktop
        // string is blank.
        return if (!isBound() || auid == null || boundDesktop.isBlank()) {
            null
        } else {
            SyncTarget(auid, boundDesktop)
        }
    }

    /*
     * MainActivity hosts the main screen: a note list, a bottom input bar, a recording capsule, and
     * stacks of page fragments kept per navigation destination. onCreate runs in a fixed order. It
     * restores pending capture, shortcut and recording options from the saved bundle, then inflates
     * the layout. It then builds the picker, camera and recorder helpers before the HighlightContext
     * and RecordingRecovery that need them, wires the UI, restores the page stacks, and finally
     * routes the launch intent. Touch dispatch dismisses the bottom bar input and swipe selections,
     * and closeEditor pops page stacks or falls back to system back handling.
     */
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
                ?.noteId
            val currentStack = navigation.pages.getValue(navigation.currentDestination)
            // Safe on an empty stack: removeLastOrNull then does nothing.
            currentStack.removeLastOrNull()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(fragment)
            transaction.commitNow()
            renderNavigation()
            if (!focusedNoteId.isNullOrEmpty()) {
                // Back at the root, the note list jumps to its first item; inside a workspace, the
                // focused note id is stored for the account instead.
                if (navigation.isAtRoot()) {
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
            if (swipeCallback.openHolder != null && swipeCallback.active) {
                 // Check if touch is on the selected view
                 val x = ev.rawX
                 val y = ev.rawY
                 
                 // Touching outside the active view area clears the selection
                 val selectedView = swipeCallback.openHolder?.itemView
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
        if (visibleEditor?.page?.usesFloatingNavigation() != true || keyboardVisible ||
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
        // A screen that a binding started again reads the pending requests from its intent, only
        // as delivered (as a launcher shortcut is): not again from recents or with restored state.
        val handedOn = savedInstanceState == null && (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
        val pendingState = savedInstanceState ?: intent.extras?.takeIf { handedOn }
        pendingNavigationCapture = pendingState
            ?.getString("pending_navigation_capture")
            ?.let(NavigationCapture::valueOf)
        pendingDestination = pendingState?.getString(KEY_PENDING_DESTINATION)?.let(NavigationDestination::valueOf)
        pendingLauncherShortcut = LauncherShortcut.fromName(
            savedInstanceState?.getString("pending_launcher_shortcut")
        )
        val recordingLanguage =
            TranscriptLanguage.fromCode(pendingState?.getString("pending_recording_language"))
        val recordingMode =
            RecordingMode.fromName(pendingState?.getString("pending_recording_mode"))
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
                (supportFragmentManager.findFragmentById(R.id.page_container) as? RecordingPageFragment)
                    ?.page
                    ?.updateNavigationInsets(false)
            }
        }

        // The simple splash overlay is shown only on a launcher start while
        // AndroidUtils2.isEnabled is false.
        val emphasizeAuthorizationRefresh =
            !AndroidUtils2.isEnabled &&
                intent.action == Intent.ACTION_MAIN &&
                intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        if (emphasizeAuthorizationRefresh) {
            val decorContent = findViewById<ViewGroup>(android.R.id.content)!!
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
            onHeaderSettingsClick()
        }
        initDesktopStatusScrolling()

        imagePickerHelper = ImagePickerHelper(this)
        filePickerHelper = FileInfoResolver(this)
        cameraHelper = PhotoCapture(this)
        audioRecorderManager = RecordingController.getOrCreateInstance(
            applicationContext,
            workspace.scope,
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

        recordingRecoveryService = RecordingRecovery(
            repository = audioRecorderManager.sessionStore,
            exporter = audioRecorderManager.chunkMerger,
            noteRepository = workspace.noteRepository(),
            scope = workspace.scope,
            lockManager = audioRecorderManager.mutex,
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
                if (navigation.scopeAuid != null) {
                    for ((pageDestination, tags) in pages) {
                        val stack = navigation.pages.getValue(pageDestination)
                        stack.clear()
                        stack.addAll(tags)
                    }
                    // Recording is never restored, and Coremio only when it is available
                    navigation.currentDestination =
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
        // The request that waited for the binding which started the screen again goes on here,
        // as the bind result does; removed so that a recreated screen does not repeat it.
        if (handedOn && intent.hasExtra(BindValueActivity.EXTRA_SOURCE)) {
            val request = ContractFactory.Result(true, intent.getIntExtra(BindValueActivity.EXTRA_SOURCE, -1))
            intent.removeExtra(BindValueActivity.EXTRA_SOURCE)
            binding.root.post { onBindResult(request) }
        }
        
        observeAppUpdates()
        observeHubStatus()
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
        if (this::meetingHighlightsCapture.isInitialized) meetingHighlightsCapture.release()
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
        AudioPlaybackManager.release()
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
        // A screen that goes (started again in another account) before the user answered the
        // start's update check, whose answer its model holds, leaves the check to the next screen.
        if (isFinishing && (updateViewModel.checker.state.value != NoneState || updateViewModel.checker.job?.isActive == true)) {
            UpdateViewModel.startupCheckStarted.set(false)
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        // Posted so the inset is computed after the resumed layout settles.
        binding.root.post { visibleEditor?.page?.updateNavigationInsets(false) }
    }

    /*
     * Hosts the main screen's page stack and its capture entry points. Each destination keeps a list
     * of fragment tags in navigation.pages: the open methods add a tag there before committing a
     * fragment into page_container, and returnToUploadQueue trims that list and removes the matching
     * fragments. Most entry points first check isBound(), and when that fails they launch
     * bindValueLauncher with a request code and stop. onResume subscribes to internal note events and
     * refreshes the header, navigation and desktop status. onSaveInstanceState writes the destination,
     * the account, the pending requests and every page list under fixed keys.
     */
    override fun onResume() {
        super.onResume()
        // A binding away from the bind guide's result (a binding link, Add account) changed the
        // workspace while the scanner covered the screen.
        if (startAgainIfWorkspaceChanged()) return
        // The legacy notes check (case 19) offers to recover notes from before accounts once the
        // screen is resumed: it starts after onResume (Main, not Main.immediate), as its check of
        // the resumed state would fail inside onResume if its IO part ended before it suspended.
        lifecycleScope.launch(Dispatchers.Main) { runMainActivityCase(this@MainActivity, 19) }
        // Collects internal note events in lifecycleScope and routes each event to one refresh or
        // open action.
        internalEventJob?.cancel()
        internalEventJob = lifecycleScope.launch {
            internalEventFlow.collect { event ->
                when (event) {
                    is InternalNoteEvent.AudioImported -> {
                        handleImportedAudioNote(noteId = event.noteId)
                    }

                    InternalNoteEvent.RefreshCompanionDevices -> {
                        if (isBound()) {
                            refreshDesktopDevices(presentWhenFinished = false)
                        }
                    }

                    // Uses the settings route, which openEditor accepts even without binding.
                    InternalNoteEvent.WechatSettings -> {
                        openEditor(
                            Intent().putExtra(
                                "extra_entry_route",
                                "settings"
                            )
                        )
                    }

                    // An account-level refresh re-renders every surface that depends on the
                    // account, ending with the coremio entry.
                    InternalNoteEvent.RefreshAccountSurfaces -> {
                        refreshEnterpriseAvatar()
                        renderMineSections()
                        renderNoteList()
                        renderCategoryChips()
                        refreshCoremioEntry()
                    }

                    InternalNoteEvent.RefreshCoremioEntry -> {
                        refreshCoremioEntry()
                    }
                }
            }
        }
        refreshEnterpriseAvatar()
        resetRemotePages()
        refreshCoremioEntry()
        renderNavigation()
        // The scroll accumulator is reset and the revealed flag set together with a non-animated
        // show, so the desktop status starts fully visible on each resume.
        desktopScrollVisibility.offset = 0
        desktopScrollVisibility.visible = true
        setDesktopStatusVisible(visible = true, animated = false)
        // Runs before renderDesktopStatus and the device refresh, so both see the cache after the
        // account check.
        clearDesktopDeviceCacheIfAccountChanged()
        renderDesktopStatus()
        if (isBound()) {
            refreshDesktopDevices(presentWhenFinished = false)
        }
        recordingAccount.value = currentAuid()
        Analytics.logPageView(emptyMap<String, Any>(), "library", null)
        // The sync service is marked as on the main page before it is asked to schedule dirty
        // notes.
        noteSyncService.setOnMainPage(onMainPage = true)
        noteSyncService.scheduleDirtyNotes()
    }

    /**
     * The with-expression returns the result of super.onSaveInstanceState. Recording options are
     * written only when present, with mode and language together; null capture or shortcut values
     * are stored as null strings.
     */
    override fun onSaveInstanceState(outState: Bundle) = with(outState) {
        putString(KEY_MAIN_DESTINATION, navigation.currentDestination.name)
        putString(KEY_NAVIGATION_ACCOUNT, currentAuid())
        putString(KEY_PENDING_NAVIGATION_CAPTURE, pendingNavigationCapture?.name)
        putString(KEY_PENDING_LAUNCHER_SHORTCUT, pendingLauncherShortcut?.id)
        pendingRecordingOptions?.let { options ->
            putString(KEY_PENDING_RECORDING_MODE, options.mode.name)
            putString(KEY_PENDING_RECORDING_LANGUAGE, options.language.code)
        }
        // getValue throws when a destination has no entry in navigation.pages, so every enum entry
        // must have a page list.
        NavigationDestination.entries.forEach { destination ->
            putStringArrayList(
                "$KEY_PAGES_PREFIX$destination",
                ArrayList(navigation.pages.getValue(destination).toList())
            )
        }
        super.onSaveInstanceState(this)
    }

    override fun onStop() {
        // recordingFinish may never have been assigned, so dismiss runs only when it is set.
        recordingFinish?.dismiss()
        super.onStop()
    }

    /**
     * Guards run in this order: source visibility, canOpenCaptureMenu, the analytics event, then
     * binding, so an unbound state logs the event and starts the bind flow instead of showing a
     * menu. The target falls back to currentCaptureTarget() and must belong to the current
     * account. For editor requests, it must also match the current desktop.
     */
    internal fun openCaptureMenu(
        capture: CaptureUploadTarget? = null,
        includeNote: Boolean = true,
        fromNavigation: Boolean = false,
        source: NoteEditorHost? = null
    ) {
        // A request from an editor page only counts while that page is the visible one.
        if (source != null && visibleEditor?.page !== source) {
            return
        }
        if (!canOpenCaptureMenu()) return
        Analytics.logEvent("more_action", linkedMapOf())
        if (!isBound()) {
            bindValueLauncher.launch(1)
            return
        }
        val target = capture ?: currentCaptureTarget() ?: return
        if (target.account != currentAuid()) return
        if (source != null && target.desktopId != currentCaptureTarget()?.desktopId) return
        // The note option is offered only when includeNote is set and the request comes from
        // navigation or the target has no folder. For example, includeNote=true,
        // fromNavigation=false and a set folderId give no note option.
        // Mask 4: the sheet's default style.
        CaptureMenuSheet.show(
            supportFragmentManager,
            includeNote && (fromNavigation || target.folderId == null),
            fromNavigation,
            { option -> onCaptureActionSelected(target, fromNavigation, option) },
            4,
        )
    }

    fun openConnectors() {
        openEditor(Intent().putExtra("extra_entry_route", "connectors"))
        DebugLog.d("connectors_opened")
    }

    /**
     * Only the visible editor host may open a new note, and only while supportFragmentManager.isStateSaved
     * is false.
     */
    internal fun openNewNote(source: NoteEditorHost) {
        if (visibleEditor?.page === source && !supportFragmentManager.isStateSaved) {
            openNewNote()
        }
    }

    /**
     * The settings route skips the binding check; any other route, including none, starts the bind
     * flow with code 0 when unbound. A fresh UUID tag is appended to the current destination's
     * list before the commit, so the tag list and the fragment stack grow together. The intent's
     * extras become the fragment arguments, or an empty Bundle when it has none.
     */
    fun openEditor(intent: Intent) {
        val entryRoute = intent.getStringExtra("extra_entry_route")
        if (!isBound() &&
            entryRoute != "settings"
        ) {
            bindValueLauncher.launch(0)
            return
        }
        if (supportFragmentManager.isStateSaved) return
        val tag = "page:${UUID.randomUUID()}"
        val fragment = RecordingPageFragment().apply { arguments = intent.extras ?: Bundle() }
        navigation.pages.getValue(navigation.currentDestination).add(tag)
        val transaction = supportFragmentManager.beginTransaction()
        if (entryRoute == "connectors" ||
            entryRoute == "settings"
        ) {
            // Enter, exit, pop-enter and pop-exit animations of the transaction.
            transaction.setCustomAnimations(R.anim.external_link_enter, 0, 0, 0)
        }
        transaction.add(R.id.page_container, fragment, tag)
        transaction.commitNow()
        renderNavigation()
    }

    /**
     * Unlike openEditor, this never starts the bind flow: when unbound it returns silently. The
     * address reaches the fragment under the "url" argument.
     */
    fun openCoremio(address: String) {
        if (!isBound() || supportFragmentManager.isStateSaved) return
        val tag = "page:${UUID.randomUUID()}"
        navigation.pages.getValue(navigation.currentDestination).add(tag)
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = DesktopPdfFragment()
        fragment.arguments = Bundle().apply {
            putString("url", address)
        }
        transaction.add(R.id.page_container, fragment, tag)
        transaction.commitNow()
        renderNavigation()
    }

    /**
     * Returns false without a notice when the source has no follow-up. The editor is closed and
     * the card looked up only when bound, signed in and the desktop equals the bound one. A failed
     * lookup still leaves the editor closed, then shows the notice and returns false.
     */
    internal fun openUploadFollowupWorkspace(source: NoteEditorHost, desktopId: String, key: String): Boolean {
        val followup = currentUploadFollowup(source) ?: return false
        if (isBound() && currentAuid() != null && desktopId == boundDesktop()) {
            closeEditor(followup)
            if (locateWorkspaceCard(key, desktopId, true)) {
                return true
            }
        }
        ToastUtils.showToast(this, null, getString(R.string.workspace_card_unavailable))
        return false
    }

    /**
     * Retries only when the source still has a follow-up, its entry arguments carry the same
     * capture_id, the note exists and its computed sync label is "failed". The follow-up is
     * fetched a second time after the repository lookup, and that later value is the one that gets
     * closed.
     */
    internal suspend fun retryUploadFollowup(source: NoteEditorHost, captureId: String): Boolean {
        if (currentUploadFollowup(source) == null) return false
        if (source.extrasHolder?.getString("capture_id") != captureId) return false
        val item = workspace.noteRepository().findByCaptureId(captureId) ?: return false
        val followup = currentUploadFollowup(source) ?: return false
        if (NoteSyncLabel.statusOf(
                item,
                noteSyncService.pendingSyncIds.value.contains(captureId),
                voiceMemoTarget()
            ) != "failed"
        ) {
            return false
        }
        DebugLog.d("Retrying upload from follow-up")
        closeEditor(followup)
        handleSyncClick(item)
        return true
    }

    /**
     * JSONObject.quote turns the category into a quoted, escaped JavaScript string literal, for
     * example a"b becomes "a\"b". The optional call does nothing if the page defines no such
     * function.
     */
    fun returnToKnowledgeCategory(category: String) {
        returnToRoot(NavigationDestination.KNOWLEDGE)
        knowledgePage()?.let { knowledge ->
            knowledge.webView.evaluateJavascript(
                "window.brironexKnowledgeSelectCategory?.(${JSONObject.quote(category)})",
                null
            )
        }
    }

    /**
     * Same flow as returnToKnowledgeCategory but calls the no-argument function; nothing happens
     * when knowledgePage() is null.
     */
    fun showKnowledgeCategories() {
        returnToRoot(NavigationDestination.KNOWLEDGE)
        knowledgePage()?.let { knowledge ->
            knowledge.webView.evaluateJavascript(
                "window.brironexKnowledgeCategory?.()",
                null
            )
        }
    }

    /**
     * Always selects the knowledge destination, then edits its tag list so that the upload queue
     * is last. With keepSource, [a, native:upload-queue, b, c] becomes [a, native:upload-queue]
     * and b and c are removed. Without keepSource, it becomes [native:upload-queue] and a, b and c
     * are removed.
     */
    fun returnToUploadQueue(keepSource: Boolean) {
        if (!isBound() || supportFragmentManager.isStateSaved) return
        val transaction = supportFragmentManager.beginTransaction()
        navigation.select(NavigationDestination.KNOWLEDGE)
        val tags = navigation.pages.getValue(navigation.currentDestination)
        val removed = if (keepSource) {
            val start = tags.indexOf(UPLOAD_QUEUE_PAGE_KEY)
            // When the queue tag is absent it is only appended to the list; nothing is removed and
            // no fragment is added here.
            if (start == -1) {
                tags += UPLOAD_QUEUE_PAGE_KEY
                emptyList()
            } else {
                // Pages stacked above the upload queue are dropped.
                val above = tags.subList(start + 1, tags.size)
                // The sublist is a live view of tags, so its items are copied before clear() drops
                // them from tags.
                above.toList().also {
                    above.clear()
                }
            }
        } else {
            // The filtered copy is built before tags is cleared, so it still holds every removed
            // tag.
            tags.filterNot { it == UPLOAD_QUEUE_PAGE_KEY }
                .also {
                    tags.clear()
                    tags += UPLOAD_QUEUE_PAGE_KEY
                }
        }
        // Tags for which the lookup yields null are skipped.
        removed.forEach { tag ->
            supportFragmentManager.findFragmentByTag(tag)?.let(transaction::remove)
        }
        transaction.commitNow()
        renderNavigation()
        if (isBound()) {
            refreshDesktopDevices(presentWhenFinished = false)
        }
    }

    /**
     * RECORD never changes navigation: in the idle state it opens recording setup, otherwise it
     * toggles the bottom bar's expanded recording controls. Other destinations need binding; when
     * unbound, the destination is parked in pendingDestination and the bind flow starts with code
     * 5.
     */
    fun selectDestination(destination: NavigationDestination) {
        if (destination == NavigationDestination.RECORD) {
            if (audioRecorderManager.stateTracker.value == RecordingState.IDLE) {
                showRecordingSetup()
            } else {
                bottomBarFragment?.let { bottomBar ->
                    bottomBar.recordingExpanded = !bottomBar.recordingExpanded
                    bottomBar.renderRecordingControls()
                }
            }
            return
        }
        if (!isBound()) {
            pendingDestination = destination
            bindValueLauncher.launch(5)
            return
        }
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(binding.root.windowToken, 0)
        currentFocus?.clearFocus()
        bottomBarFragment?.dismissNoteInput()
        navigation.select(destination)
        renderNavigation()
        // Devices are refreshed only when the switch lands on the destination's root page.
        if (navigation.isAtRoot() && isBound()) {
            refreshDesktopDevices(presentWhenFinished = false)
        }
    }

    fun showAccountMenu(anchor: View) {
        // The menu is skipped until headerFragment is assigned.
        headerFragment?.showMenu(anchor)
    }

    /**
     * Presenting a modal dismisses the note input first; in both directions, the bottom controls
     * and the page container placement are then recomputed from the updated set.
     */
    fun setWebModal(owner: Any, presented: Boolean) {
        if (presented) bottomBarFragment?.dismissNoteInput()
        if (presented) webModals += owner else webModals -= owner
        updateBottomControls()
        placePageContainer()
    }

    /**
     * Returns null without showing anything while the activity is finishing or a previous dialog
     * is still showing; otherwise it returns the new dialog. The account is read when the dialog
     * opens, and that value is what the confirm button passes on.
     */
    internal fun showRecordingAuthorizationRequired(
        expiredPersonalAuid: String? = null,
        expiredSource: AccountScope? = null
    ): MessageDialog? {
        if (isFinishing) return null
        if (recordingAuthorizationDialog?.isShowing == true) return null
        val account = SecureStorage.getConfig().currentAccount
        val dialog = MessageDialog(this, 14)
        dialog.titleView.text = getString(R.string.reauthorize_title)
        dialog.setMessage(R.dimen.text_size_message, getString(R.string.reauthorize_message))
        MessageDialog.addButton(dialog, -2, getString(R.string.button_cancel), false, { dialog.dismiss() }, 12)
        MessageDialog.addButton(dialog, -1, getString(R.string.bind_again), false, {
            recoverExpiredAccount(dialog, account, expiredPersonalAuid, expiredSource)
        }, 12)
        dialog.show()
        recordingAuthorizationDialog = dialog
        return dialog
    }

    /**
     * Shows the notice only for non-empty text while bound, and only when the desktop equals a
     * non-empty bound desktop. Its action locates the card without returning to the upload queue.
     */
    fun showWorkspaceCardNotice(text: String, key: String, desktopId: String): Boolean {
        if (text.isNotEmpty() && isBound()) {
            val boundDesktop = boundDesktop()
            if (boundDesktop.isNotEmpty() && boundDesktop == desktopId) {
                binding.actionNotice.showNotice(text, getString(R.string.action_notice_view)) {
                    locateWorkspaceCard(key, desktopId, false)
                }
                return true
            }
        }
        return false
    }

    /**
     * Null whenever binding is absent, regardless of what currentAuid() returns.
     */
    internal fun wechatSettingsAccount(): String? = if (isBound()) currentAuid() else null

    /**
     * Converts dp to pixels by display density and truncates the result: 10.5 at density 2.75
     * gives 28.875, which becomes 28.
     */
    private fun dp(value: Float): Int =
        (value * resources.displayMetrics.density).toInt()

    /**
     * The when is exhaustive over SyncStatus, so a new status fails to compile until it is mapped
     * here.
     */
    private fun analyticsValue(value: SyncStatus): String = when (value) {
        SyncStatus.Synced -> SYNC_STATUS_SYNCED
        SyncStatus.Failed -> SYNC_STATUS_FAILED
        SyncStatus.Syncing -> SYNC_STATUS_SYNCING
        SyncStatus.NotSync -> SYNC_STATUS_NOT_SYNC
    }
}

/**
 * Intent extra keys read once in onCreate and then removed from the intent.
 */
const val EXTRA_SHOW_ACCOUNTS_AFTER_UNBIND = "show_accounts_after_unbind"
const val EXTRA_UNBIND_CLEANUP_FAILED = "unbind_cleanup_failed"
