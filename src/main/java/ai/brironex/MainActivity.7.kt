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
package ai.brironex

import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.databinding.ActivityMainBinding
import ai.brironex.service.RecordingService
import ai.brironex.ui.editor.NoteEditorActivity
import ai.brironex.ui.main.BottomBarFragment
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.ActivityLauncher
import unnamed.Analytics
import unnamed.BaseActivity
import unnamed.BindingResult
import unnamed.CaptureOptions
import unnamed.ConnectionKey
import unnamed.ConstraintLayoutParams
import unnamed.ContinuationTask
import unnamed.DesktopDevice
import unnamed.LauncherShortcut
import unnamed.Logger4
import unnamed.MainActivityLambda
import unnamed.MediaPreviewFragment
import unnamed.NavigationCapture
import unnamed.NavigationDestination
import unnamed.NoneState
import unnamed.NoteListItem
import unnamed.NoticeType
import unnamed.RecordingController
import unnamed.RecordingPageFragment
import unnamed.RecordingRecoverer
import unnamed.RecordingRecoveryOutcome
import unnamed.RecordingRecoveryTask
import unnamed.RecordingSessionManifest
import unnamed.RecordingSetupDialog
import unnamed.RecoveryDialogs
import unnamed.SyncState
import unnamed.ToastUtils

class MainActivity : BaseActivity() {
    lateinit var audioRecorderManager: RecordingController
    lateinit var binding: ActivityMainBinding

    /**
     * When no binding exists, openNewNote launches this with the argument 3 instead of opening an
     * editor.
     */
    private val bindValueLauncher = ActivityLauncher()

    private var navigationBottomInset: Int = 0
    private var typingNoteNow: Boolean = false
    private var bottomBarFragment: BottomBarFragment? = null
    private var keyboardVisible: Boolean = false
    private var recordingSetup: RecordingSetupDialog? = null
    private var pendingRecordingOptions: CaptureOptions? = null
    private var pendingNavigationCapture: NavigationCapture? = null
    /**
     * Holds the capture options and the auid that was current when consent was requested, so
     * onPlaybackConsentResult can drop a result that arrives after the auid changed.
     */
    private var pendingPlaybackConsent: ConnectionKey<CaptureOptions, String>? = null
    private var pendingLauncherShortcut: LauncherShortcut? = null
    private var recordingPermissionPending: Boolean = false
    private lateinit var recordingRecoveryService: RecordingRecoverer
    private var visibleEditor: RecordingPageFragment? = null
    /**
     * A non-empty set counts as an overlay being shown, both for page layout and for shortcut
     * handling.
     */
    private val webModals = mutableSetOf<Any>()

    private fun dismissAppUpdate() {
        val historyStack = updateViewModel.historyStack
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
        lifecycleScope.launch(block = MainActivityLambda(this, null, 13))
    }

    private fun observeRecordingAuthorizationExpiry() {
        lifecycleScope.launch(block = MainActivityLambda(this, null, 15))
    }

    private fun observeRecordingResults() {
        lifecycleScope.launch(block = MainActivityLambda(this, null, 17))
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
                if (editor == null || !editor.editor().needsNavigationUpdate()) return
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

    private fun onRecoveryChecked(showNotice: Boolean) {
        RecoveryDialogs.instance.show(this)
        // The recovery dialog is always shown, and the toast is added only on request.
        if (showNotice) {
            ToastUtils.showToast(this, getString(2131755759))
        }
    }

    private fun onCaptureActionSelected(
        target: CaptureUploadTarget?,
        fromNavigation: Boolean,
        action: NavigationCapture,
    ) {
        dispatchCapture(action, target, fromNavigation)
    }

    private fun openMedia(path: String, title: String, video: Boolean) {
        // A random tag keeps every page distinct. The same string goes on the tab's stack and onto
        // the fragment, so the two can be matched later.
        val tab = "page:" + UUID.randomUUID()
        navigation.pageStacks.getValue(navigation.currentTab).add(tab)
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = MediaPreviewFragment()
        fragment.arguments = Bundle().apply {
            putString("path", path)
            putString("title", title)
            putBoolean("video", video)
        }
        // The fragment is added rather than replaced, so earlier pages of the stack remain in the
        // container.
        transaction.add(R.id.pageContainer, fragment, tab)
        transaction.commit()
        renderNavigation()
    }

    private fun openNavigationCaptureMenu() {
        if (!canOpenCaptureMenu()) return

        // Only an editor whose view still exists is asked to handle the capture.
        val editor = visibleEditor?.takeIf { it.view != null }?.editor()
        if (editor != null && editor.isWebReady()) {
            // The script yields "false" when the page's capture hook is missing or returns a falsy
            // value. Only then does the native menu open, because a true result means the page
            // handled the capture itself.
            editor.webView().evaluateJavascript("Boolean(window.brironexKnowledgeCapture?.())") {
                if (it == "false") {
                    openCaptureMenu(fromNavigation = true, source = editor)
                }
            }
            // Returning here keeps the menu from opening a second time without the editor source.
            return
        }
        openCaptureMenu(fromNavigation = true)
    }

    private fun openNewNote(fromNavigation: Boolean = false) {
        Analytics.track("note_create", emptyMap())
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
        showRecordingSetup(mode = mode)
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
        val params = binding.pageContainer.layoutParams as ConstraintLayoutParams
        // Settings and web modals count as an overlay, except while a note is being typed.
        val overlayShown = (webModals.isNotEmpty() || visibleEditor?.editor()?.currentPage() == "settings") &&
            !typingNoteNow
        val editorFullScreen = visibleEditor?.editor()?.hidesNavigation() == true &&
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
        val bottomToTop = if (anchored) 2131231070 else -1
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
            ToastUtils.showNotice(this, NoticeType.WARNING, getString(R.string.audio_permission_required), 2500L)
            return
        }
        // If the service fails to start, the error is logged and shown as a warning instead of
        // being thrown.
        runCatching { RecordingService.startPlayback(this, data, options.transcriptLanguage) }
            .onFailure { error ->
                Logger4.w(error, "Failed to start app playback recording service")
                ToastUtils.showNotice(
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
        val onRecovering: (RecordingSessionManifest) -> Unit = ::onRecordingRecovering
        val onSaved: (RecordingRecoveryOutcome) -> Unit = ::onRecordingRecoverySaved
        val onFailed: (String) -> Unit = ::onRecordingRecoveryFailed
        // Recovery runs once per service.
        if (service.started.compareAndSet(false, true)) {
            service.scope.launch(
                Dispatchers.IO,
                block = RecordingRecoveryTask(service, onSaved, onFailed, onRecovering, null),
            )
        }
    }

    private fun onRecordingRecovering(manifest: RecordingSessionManifest) {
        // A placeholder item under the session id shows the recording while it is being recovered.
        viewModel.addNoteItem(
            NoteListItem(manifest.sessionId, manifest.title, manifest.startedAt, SyncState.RecoveringLocal, null),
        )
        scrollToTop()
    }

    private fun onRecordingRecoverySaved(outcome: RecordingRecoveryOutcome) {
        // The item keeps its session id and gains the saved note, then a follow-up task runs for
        // the outcome.
        viewModel.updateNoteStatus(outcome.sessionId, SyncState.SavedPendingSync, outcome.note)
        lifecycleScope.launch(block = ContinuationTask(this, outcome, null, 14))
        scrollToTop()
    }

    private fun onRecordingRecoveryFailed(sessionId: String) {
        // A failed recovery keeps the list item but marks it Failed with no note.
        viewModel.updateNoteStatus(sessionId, SyncState.Failed, null)
        Logger4.w("Recovered recording note create failed, sessionId=$sessionId")
    }
}
