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
package ai.brironex

import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.SyncStatus
import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.databinding.ActivityMainBinding
import ai.brironex.service.RecordingService
import ai.brironex.ui.main.BottomBarFragment
import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.core.content.FileProvider
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.io.File
import kotlinx.coroutines.launch
import unnamed.ActivityLauncher
import unnamed.Analytics
import unnamed.AppProvider
import unnamed.AudioPlaybackManager
import unnamed.BaseActivity
import unnamed.CaptureOptions
import unnamed.ConstraintLayoutParams
import unnamed.FileInfoResolver
import unnamed.InsetsCompat
import unnamed.LocaleUtils
import unnamed.Logger
import unnamed.MeetingHighlightsDelivery
import unnamed.NavigationDestination
import unnamed.NoticeType
import unnamed.PhotoCapture
import unnamed.RecordingController
import unnamed.RecordingMode
import unnamed.RecordingPageFragment
import unnamed.RecordingServiceActions
import unnamed.RecordingState
import unnamed.ServiceStarter
import unnamed.ToastUtils
import unnamed.TranscriptLanguage
import unnamed.VideoCaptureRequest
import unnamed.ViewInsetsHelper

class MainActivity : BaseActivity() {

    lateinit var binding: ActivityMainBinding
    /**
     * Editor whose page is relaid out with `updateLayout(false)` on every global layout pass; when
     * null, that step is skipped.
     */
    private var visibleEditor: RecordingPageFragment? = null
    private var keyboardVisible = false
    private var typingNoteNow = false
    /**
     * Larger of the navigation-bar and keyboard bottom insets, recorded by
     * `applyBottomControlsInsets` just before `placePageContainer()` runs.
     */
    private var navigationBottomInset = 0
    /**
     * Launched with 0 from the share path and with 4 from the sync path.
     */
    private val bindValueLauncher = ActivityLauncher()
    /**
     * Note whose sync was put off because the sync service first needed binding.
     */
    private var pendingSyncNoteId: String? = null
    /**
     * Used once by `handleStartRecording` and then cleared; when null, that method builds default
     * options.
     */
    private var pendingRecordingOptions: CaptureOptions? = null
    private var bottomBarFragment: BottomBarFragment? = null
    lateinit var audioRecorderManager: RecordingController
    private lateinit var cameraHelper: PhotoCapture
    private lateinit var filePickerHelper: FileInfoResolver

    /**
     * Set once a start attempt passes the busy check, and cleared on permission denial or when
     * `handleStartRecordingAction` begins.
     */
    private var recordingPermissionPending = false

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
        Analytics.logEvent("capture_record_video", emptyMap())
        val onFailed = { handleRecordVideoUnavailable() }
        val onCaptured = { uri: Uri, file: File ->
            handleRecordVideoCaptured(target, uri, file)
        }
        val context = cameraHelper.context
        // Only one video capture at a time
        if (cameraHelper.pendingCapture == null) {
            // Cache file with a timestamp name, exposed through the FileProvider authority
            // `packageName + ".fileprovider"`, which must match the provider declared in the
            // manifest.
            val file = File(context.cacheDir, "VID_" + System.currentTimeMillis() + ".mp4")
            val uri: Uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            // Stored before launch so the capture result can find the uri, the file and both
            // callbacks.
            cameraHelper.pendingCapture = VideoCaptureRequest(uri, file, onCaptured, onFailed)
            try {
                cameraHelper.videoLauncher.launch(uri)
            } catch (e: ActivityNotFoundException) {
                Logger.w(e, "No camera activity for video capture")
                cameraHelper.pendingCapture = null
                file.delete()
                onFailed()
            }
        }
    }

    private fun handleRecordVideoUnavailable() {
        ToastUtils.showMessage(this, getString(R.string.capture_video_hint), 2500L)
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
            val opener = editor.page.sessionOpener
            if (sessionId.isBlank()) return
            // Open now if ready, else keep it until the opener is ready.
            if (opener.ready) {
                opener.openSession(sessionId)
                return
            }
            // Only one id is kept: a second intent that arrives before the opener is ready
            // replaces the first.
            opener.pendingSessionId = sessionId
            return
        }

        // Only intents that carry content need binding. An https VIEW gives false here, yet it
        // still reaches `handleMultipleShare` below.
        val requiresBinding = when (intent.action) {
            Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE -> true
            Intent.ACTION_VIEW -> intent.data?.scheme in setOf("content", "file")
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
                lifecycleScope.launch { handleMultipleShare(intent) }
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
        AudioPlaybackManager.stop()
        // Default options: CJK when the app language starts with "zh" (as in "zh-TW"), otherwise
        // ENGLISH_EUROPEAN, always in MEETING mode.
        val options = pendingRecordingOptions ?: CaptureOptions(
            language = if (LocaleUtils.appLanguage(this).startsWith("zh")) TranscriptLanguage.CJK else TranscriptLanguage.ENGLISH_EUROPEAN,
            mode = RecordingMode.MEETING
        )
        // Cleared before the busy check, so pending options apply to this attempt only, even if it
        // starts nothing.
        pendingRecordingOptions = null
        if (!recordingEntryBusy()) {
            // Account captured now so `handleStartRecordingAction` can detect a change made while
            // a permission dialog was open.
            val deviceId = currentAuid()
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
        if (!isBound() || deviceId != currentAuid() || audioRecorderManager.isActive) return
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
            ServiceStarter.startForegroundService(this, serviceIntent)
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
        // Only MEETING mode attaches the current highlights context, and only when its `deviceId`
        // matches; otherwise it is null.
        val sourceContext = (options.mode == RecordingMode.MEETING)
            .takeIf { it }
            ?.let { AppProvider.requireApp().meetingHighlights.current() }
            ?.takeIf { it.deviceId == deviceId }
        // PHONE_AUDIO returned earlier, so this check always holds here.
        require(options.mode != RecordingMode.PHONE_AUDIO) { "Phone audio requires playback capture consent" }
        // `beginRecording` is only called from IDLE, because `&&` skips it otherwise.
        val started = audioRecorderManager.state.value == RecordingState.IDLE &&
            audioRecorderManager.beginRecording(options.language, options.mode, vocabulary, sourceContext)
        if (!started) {
            if (!serviceRunning) stopService(Intent(this, RecordingService::class.java))
            ToastUtils.showNotice(this, NoticeType.WARNING, getString(R.string.recorder_already_active), 2500L)
            return
        }
        // The service receives the session id, name and elapsed milliseconds, with the flag false.
        audioRecorderManager.getSessionInfo()?.let {
            RecordingServiceActions.updateRecording(
                this, it.sessionId, it.sessionName,
                audioRecorderManager.elapsedState.millis.value.toLong(), false
            )
        }
    }

    private fun handleSyncClick(noteItem: NoteItem) {
        val delivery = noteItem.meetingHighlightsDelivery
        if (delivery != null) {
            // With a delivery state, only Failed acts: the retry runs in the application scope, so
            // it outlives this activity, and any other state does nothing.
            if (delivery == MeetingHighlightsDelivery.Failed) {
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
                    mapOf("note_id" to noteItem.noteId, "sync_status" to noteItem.syncStatus.analyticsValue())
                )
                if (workspace.store.settings.cloudSyncEnabled) {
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
        ViewInsetsHelper.setOnApplyInsetsListener(binding.layoutBottomControls) { view, insets ->
            applyBottomControlsInsets(view, insets)
        }
        ViewInsetsHelper.setOnApplyInsetsListener(binding.fragmentHeader) { view, insets ->
            applyHeaderInsets(view, insets)
        }
    }

    private fun onMainLayout() {
        visibleEditor?.page?.updateLayout(false)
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

    private fun applyBottomControlsInsets(view: View, insets: InsetsCompat): InsetsCompat {
        val insetsImpl = insets.impl
        val tag = navigation.currentTag()
        val fragment = if (tag != null) supportFragmentManager.findFragmentByTag(tag) else null
        // Type 8 is the keyboard, type 2 the navigation bars.
        keyboardVisible = insetsImpl.isVisible(8)
        // Typing needs the keyboard visible and a recording page that is editing or has a
        // non-empty `extra_note_id`.
        val typing = if (keyboardVisible && fragment is RecordingPageFragment) {
            if (!fragment.page.isEditing()) {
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
        val params = view.layoutParams as ConstraintLayoutParams
        // The layout params are reassigned only on change, which avoids extra layout passes.
        if (params.bottomMargin != bottom) {
            params.bottomMargin = bottom
            view.layoutParams = params
        }
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    private fun applyHeaderInsets(view: View, insets: InsetsCompat): InsetsCompat {
        // Type 1 is the status bar.
        val top = insets.impl.getInsets(1).top
        view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
        val params = binding.desktopStatusPanel.layoutParams as ConstraintLayoutParams
        // Keeps the panel dp(42) below the status-bar inset, moving with it.
        params.topMargin = top + dp(42)
        binding.desktopStatusPanel.layoutParams = params
        return insets
    }

}
