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

import ai.brironex.data.sync.NoteSyncService
import ai.brironex.databinding.ActivityMainBinding
import ai.brironex.ui.editor.NoteEditorActivity
import ai.brironex.ui.main.BottomBarFragment
import ai.brironex.ui.main.MainHeaderFragment
import ai.brironex.ui.main.MainViewModel
import ai.brironex.update.UpdateViewModel
import android.animation.ObjectAnimator
import android.app.Activity
import androidx.activity.viewModels
import java.util.UUID
import org.json.JSONObject
import unnamed.AndroidUtils
import unnamed.AudioRecorderManager
import unnamed.AuthRepository
import unnamed.Base64ImageResult
import unnamed.BaseActivity
import unnamed.CameraHelper
import unnamed.ChatHub
import unnamed.ContractFactory
import unnamed.CoremioQuery
import unnamed.CoremioStore
import unnamed.DesktopDevice
import unnamed.DesktopMeetings
import unnamed.DesktopScrollVisibility
import unnamed.DesktopStatus
import unnamed.DestinationButtons
import unnamed.DeviceManagementView
import unnamed.DiagnosticsUploader
import unnamed.DisconnectedStatus
import unnamed.EditorSession
import unnamed.FilePickerHelper
import unnamed.HashUtils
import unnamed.HighlightContext
import unnamed.ImagePickerHelper
import unnamed.LauncherShortcut
import unnamed.MainBackCallback
import unnamed.MainNavigation
import unnamed.MainViewModelFactory
import unnamed.MessageDialog
import unnamed.NavigationCapture
import unnamed.NavigationDestination
import unnamed.NoteListAdapter
import unnamed.RecordingExpiry
import unnamed.RecordingFinish
import unnamed.RecordingOptions
import unnamed.RecordingRecoverer
import unnamed.RecordingSetupDialog
import unnamed.RefreshJob
import unnamed.ScrollListener
import unnamed.SwipeCallbackHelper
import unnamed.ToastUtils
import unnamed.ToolMode
import unnamed.VoiceMemoDictionary
import unnamed.AppConfig

class MainActivity : BaseActivity() {
    /**
     * Analytics strings, one per ToolMode filter, returned by analyticsValue.
     */
    private companion object {
        const val FILTER_ALL = "all"
        const val FILTER_FAVORITE = "favorite"
        const val FILTER_AUDIO = "audio"
        const val FILTER_IMAGES = "images"
        const val FILTER_NOTES = "notes"
        const val FILTER_FILES = "files"
    }

    lateinit var audioRecorderManager: AudioRecorderManager
    private var avatarRefresh: RefreshJob? = null
    lateinit var backCallback: MainBackCallback
    lateinit var binding: ActivityMainBinding
    private val navigation by lazy { MainNavigation(this) }
    var headerFragment: MainHeaderFragment? = null
    private val voiceMemoDictionary by lazy { VoiceMemoDictionary(this) }
    private val coremioStore by lazy { CoremioStore(this) }
    private val coremioQuery by lazy { CoremioQuery(this) }
    private val viewModel: MainViewModel by viewModels { MainViewModelFactory(this) }
    private val updateViewModel: UpdateViewModel by viewModels()
    lateinit var noteAdapter: NoteListAdapter
    /**
     * Set only after a successful bind in bindDesktopDevice, paired with
     * cachedDesktopDevicesOwnerAuid so the cache can be tied to the account that made it.
     */
    var cachedBoundDesktopDeviceId = ""
    var cachedDesktopDevices: List<DesktopDevice>? = null
    var cachedDesktopDevicesOwnerAuid: String? = null
    private var cameraHelper: CameraHelper? = null
    private val desktopScrollVisibility by lazy { DesktopScrollVisibility(this) }
    private var desktopStatusAnimator: ObjectAnimator? = null
    var desktopStatusVisible = true
    /**
     * Replaced through withDevice after a bind and drawn by renderDesktopStatus.
     */
    var desktopStatus = DesktopStatus()
    val authRepository = AuthRepository.instance
    private val noteSyncService by lazy { NoteSyncService(this) }
    private val diagnosticsRepository by lazy { DiagnosticsUploader(this) }
    val recordingAccount = AndroidUtils.wrapNullable<AppConfig?>(null)
    val recordingSummaries = AndroidUtils.wrapNullable(Base64ImageResult<AppConfig>(null, DisconnectedStatus.ErrorMessages))
    private var recordingSetup: RecordingSetupDialog? = null
    var meetingHighlightsCapture: HighlightContext? = null
    private var typingNoteNow: Boolean = false
    private var bottomBarFragment: BottomBarFragment? = null
    private var swipeCallback: SwipeCallbackHelper? = null
    private var recordingRecoveryService: RecordingRecoverer? = null
    var handledRecordingExpiry: RecordingExpiry? = null
    var recordingFinish: RecordingFinish? = null
    private var recordingPermissionPending = false
    private var recordingAuthorizationDialog: MessageDialog? = null
    private var deviceManagementDialog: MessageDialog? = null
    private var deviceManagementView: DeviceManagementView? = null
    private var filePickerHelper: FilePickerHelper? = null
    var imagePickerHelper: ImagePickerHelper? = null
    var coremioTarget: String? = null
    private var coremioListening = false
    private var coremioAccount: String? = null
    /**
     * Either flag makes bindDesktopDevice return at once. isSelectingDesktop is cleared only
     * inside its response callback.
     */
    private var isRefreshingDesktopDevices = false
    private var isSelectingDesktop = false
    var isSubmittingFeedback = false
    private var keyboardVisible = false
    private var navigationBottomInset = 0
    /**
     * Pending fields below are consumed by the binding result callback, which reads and resets
     * them on every result.
     */
    private var pendingDestination: NavigationDestination? = null
    private var pendingLauncherShortcut: LauncherShortcut? = null
    private var pendingNavigationCapture: NavigationCapture? = null
    private var pendingPlaybackConsent: Base64ImageResult<*>? = null
    private var pendingRecordingOptions: RecordingOptions? = null
    var pendingScrollToTop = false
    private var pendingSyncNoteId: String? = null
    var personalUnbindInProgress = false
    private var presentDevicesAfterRefresh = false
    private var visibleEditor: EditorSession? = null
    /**
     * LinkedHashSet keeps modals in insertion order.
     */
    private val webModals: MutableSet<Any> = LinkedHashSet()
    private val chatHubService by lazy { ChatHub(this) }

    // The result code selects the action that was waiting for the account to be bound.
    private val bindValueLauncher = registerForActivityResult(ContractFactory(8)) { result ->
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
        if (!result.granted || !isBound()) return@registerForActivityResult
        // A pending capture takes priority over the request code. For example, a code-2 result
        // with a pending capture dispatches the capture and starts no recording.
        if (pendingCapture != null) {
            // If currentCaptureTarget returns null, the capture is dropped silently.
            if (isBound()) currentCaptureTarget()?.let {
                dispatchCapture(pendingCapture, it, true)
            }
            return@registerForActivityResult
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
    private val destinationButtons by lazy { DestinationButtons(this) }
    /**
     * Resumes playback for the item saved in pendingPlaybackConsent once the user answers the
     * consent prompt.
     */
    private val playbackConsentLauncher = registerForActivityResult(ContractFactory(6)) { result ->
        val account = pendingPlaybackConsent
        pendingPlaybackConsent = null
        // A result with nothing pending is ignored. The field is cleared first, so a repeated
        // result cannot replay.
        if (account == null) return@registerForActivityResult
        if (result.resultCode == Activity.RESULT_OK) {
            play(account.id)
        } else {
            // Any result other than RESULT_OK, including cancel, shows the denial message.
            showMessage(R.string.audio_media_projection_denied)
        }
    }
    private val scrollObserver = ScrollListener(this)
    var desktopStatusFailed = false
    var desktopStatusKnown = false
    private val desktopMeetings by lazy { DesktopMeetings(this) }
    val meetingTarget = AndroidUtils.wrapNullable("")
    val recordingListVisible = AndroidUtils.wrapNullable(false)

    /**
     * Exhaustive when, so every ToolMode maps to exactly one string.
     */
    private fun analyticsValue(filter: ToolMode): String {
        return when (filter) {
            ToolMode.ALL -> FILTER_ALL
            ToolMode.FAVORITES -> FILTER_FAVORITE
            ToolMode.AUDIO -> FILTER_AUDIO
            ToolMode.IMAGES -> FILTER_IMAGES
            ToolMode.NOTES -> FILTER_NOTES
            ToolMode.FILES -> FILTER_FILES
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
        chatHubService.send(HashUtils.singleJson("desktop_device_id", desktopDeviceId)) { raw: String ->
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

}
