/*
 * Hosts the main screen and turns user actions and incoming intents into captures, notes and
 * recordings. Shared text is first offered to remote access when it holds a link; otherwise it is
 * saved as a new note, queued for sync and opened in the editor. Viewed content and file URIs go
 * to the file-share path. Photo capture and image picking both end in uploadCapturedPhotos for a
 * CaptureUploadTarget. The header and bottom bar fragments are looked up in posted blocks, and
 * then get callbacks wired to the audio recorder, highlights capture and navigation.
 */
package ai.brironex

import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.databinding.ActivityMainBinding
import ai.brironex.ui.editor.NoteEditorActivity
import ai.brironex.ui.main.BottomBarFragment
import ai.brironex.ui.main.MainHeaderFragment
import ai.brironex.utils.AudioRecorderManager
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.XXPermissions
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.CameraHelper
import unnamed.CoremioAccess
import unnamed.Destination
import unnamed.EventTracker
import unnamed.ImageOnly
import unnamed.ImagePickerHelper
import unnamed.LinkParser
import unnamed.Logger
import unnamed.MeetingHighlightsCapture
import unnamed.MyProfileActivity
import unnamed.NoteItemStats
import unnamed.PanelOutlineProvider
import unnamed.PickMediaRequest
import unnamed.ResultLauncher
import unnamed.SharedLinkRequest
import unnamed.Toasts
import unnamed.TooltipHelper

class MainActivity : BaseActivity() {

    /**
     * Stays null until the posted lookup in initBottomBarFragment runs, and stays null if the
     * container holds some other fragment type, because the cast is a safe cast.
     */
    private var bottomBarFragment: BottomBarFragment? = null

    /**
     * Set by the posted lookup in initHeaderFragment, with the same safe-cast rule as the bottom
     * bar.
     */
    var headerFragment: MainHeaderFragment? = null

    lateinit var binding: ActivityMainBinding

    /**
     * These lateinit helpers must be assigned before the posted bottom bar block runs, since that
     * block reads audioRecorderManager and meetingHighlightsCapture; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imagePickerHelper: ImagePickerHelper
    private lateinit var cameraHelper: CameraHelper
    lateinit var audioRecorderManager: AudioRecorderManager
    lateinit var meetingHighlightsCapture: MeetingHighlightsCapture

    /**
     * Launched with 2 when recording is started while unbound, and with 0 from the header's
     * bind-now action.
     */
    private val bindValueLauncher: ResultLauncher<Int>

    private fun handleTakePhoto(
        target: CaptureUploadTarget,
        fromNavigation: Boolean = false,
    ) {
        // Tracked before the permission check, so the event is counted even when the camera
        // permission is then denied.
        EventTracker.track("capture_take_photo", emptyMap())
        // Kept as a lambda so the same step can run at once or from the permission callback. The
        // account check happens when the lambda runs, so a capture is dropped if the signed-in
        // account changed during the permission prompt.
        val takePhoto = {
            // Only capture for the account that is currently signed in.
            if (target.account == currentAuid()) {
                // The single captured URI is wrapped in a one-element list and passed with its
                // file; the third callback argument is not used.
                cameraHelper.checkPermissionAndTakePhoto { uri, file, _ ->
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
        val text = intent.getStringExtra(Intent.EXTRA_HTML_TEXT)
            ?: intent.getStringExtra(Intent.EXTRA_TEXT)
            ?: return
        try {
            val title = buildSharedTextTitle(intent, text)
            // A shared link goes through remote access first; if that fails the text is saved as a note.
            val url = LinkParser.findUrl(text)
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
                    Toasts.showSuccess(this, getString(2131755737))
                    return
                }
                // After the error toast, control falls through to saving the text as a note.
                Toasts.showError(this, getString(2131755738))
            }
            // Checked again because the binding or workspace may have changed while the title was
            // built or the link was sent.
            if (!isBound() || !isWorkspaceCurrent()) return
            // The order is: create the note, schedule it for sync, scroll the list to the top,
            // then open the editor on the new id.
            val noteId = getWorkspace().noteRepository().createNote(title, text)
            scheduleSharedNoteForSync(noteId)
            scrollToTop()
            NoteEditorActivity.start(this, noteId, false, null)
        } catch (e: Exception) {
            Logger.e(e, "Failed to create note from shared text")
            Toasts.showError(this, getString(2131755730))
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
        val request = PickMediaRequest()
        request.mediaType = ImageOnly
        imagePickerHelper.pickLauncher.launch(request)
    }

    suspend fun handleViewIntent(intent: Intent) {
        // An intent without a data URI is ignored.
        val uri: Uri = intent.data ?: return

        // Only content and file schemes reach handleFileShare; other schemes are ignored.
        if (uri.scheme in listOf("content", "file")) {
            val mimeType = intent.type ?: contentResolver.getType(uri) ?: "*/*"
            handleFileShare(uri, mimeType)
        }
    }

    private fun initBottomBarFragment() {
        // Deferred with post so the fragment in the container is looked up after the current
        // main-thread work finishes.
        binding.fragmentBottomBar.post {
            bottomBarFragment =
                    supportFragmentManager.findFragmentById(R.id.fragmentBottomBar) as?
                            BottomBarFragment

            // If no BottomBarFragment is found, none of these callbacks are wired, but
            // openPendingLauncherShortcut still runs.
            bottomBarFragment?.let { fragment ->
                fragment.activeRecordingSessionProvider =
                        audioRecorderManager::getActiveRecordingSessionInfo
                fragment.updateRecordingNotes = audioRecorderManager::updateRecordingNotes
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

                val recordingState = audioRecorderManager.recordingState
                val recordingDuration = audioRecorderManager.recordingDuration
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
                fragment.onStartRecording = {
                    EventTracker.track("record_start", emptyMap())
                    if (!isBound()) {
                        bindValueLauncher.launch(2)
                    } else {
                        handleStartRecording()
                    }
                }
                fragment.onOpenNewNoteClick = ::openNewNote
                fragment.onPauseResume = {
                    val event = when (audioRecorderManager.recordingState.value.ordinal) {
                        1 -> "record_pause"
                        2 -> "record_resume"
                        else -> "record_toggle"
                    }
                    EventTracker.track(event, emptyMap())
                    handlePauseResumeRecording()
                }
                // Saving here always asks for correction.
                fragment.onStopSave = {
                    EventTracker.track("record_stop", emptyMap())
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
        getDestinationButtons().forEach { (destination, button) ->
            button.setOnClickListener { selectDestination(destination) }
        }
        binding.recordingCapsule.setOnClickListener { selectDestination(Destination.RECORD) }

        lifecycleScope.launch {
            // Navigation is re-rendered on every recording state emission for as long as the
            // activity's lifecycleScope is active.
            audioRecorderManager.recordingState.collect { renderNavigation() }
        }

        TooltipHelper.setTooltip(binding.btnCapture, binding.btnCapture.contentDescription)
        binding.btnCapture.setOnClickListener {
            openNavigationCaptureMenu()
        }
    }

    private fun initCoremioEntry() {
        val navigation = getNavigation()
        // Enablement is computed from the Coremio store, the entry account and the confirmed
        // desktop id.
        navigation.coremioEnabled =
            CoremioAccess.isEntryEnabled(getCoremioStore(), entryAccount(), confirmedDesktopId())
        // Coremio cannot stay selected once its entry is unavailable.
        if (!navigation.coremioEnabled && navigation.currentDestination == Destination.COREMIO) {
            navigation.currentDestination = Destination.KNOWLEDGE
        }
        // The listener is registered before the tab visibility is set from the possibly updated
        // coremioEnabled flag.
        listenToCoremioEntry()
        binding.tabCoremio.visibility =
            if (getNavigation().coremioEnabled) View.VISIBLE else View.GONE
    }

    /**
     * Backdrops are refreshed on note list scrolls, on layout changes of the status panel and the
     * list container, and once after the first post.
     */
    private fun initDesktopStatusScrolling() {
        binding.desktopStatusPanel.outlineProvider = PanelOutlineProvider()
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                refreshHomeBackdrops()
            }
        }
        binding.rvNotes.addOnScrollListener(scrollListener)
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
                    supportFragmentManager.findFragmentById(R.id.fragmentHeader) as?
                            MainHeaderFragment

            headerFragment?.let { fragment ->
                val noteItems = getViewModel().noteItems.value
                fragment.updateNoteSummary(noteItems.size, NoteItemStats.summarize(noteItems))

                fragment.onProfileClicked = { MyProfileActivity.start(this) }
                fragment.onPersonalUnbindRequested = ::confirmPersonalUnbind
                fragment.onBindNow = {
                    EventTracker.track("bind_now", emptyMap())
                    bindValueLauncher.launch(0)
                }
                fragment.onExportLogs = { exportLogs() }
                fragment.onFeedback = {
                    EventTracker.track("feedback", emptyMap())
                    showFeedbackReport()
                }
                fragment.onSignInClick = { openSignIn() }
                fragment.onVipClicked = { openVipUpgrade() }
                fragment.onSettingsClick = { openSettings() }
                fragment.onWorkSelected = { selection -> showWorkFiles(selection) }
                fragment.onSearchClicked = { openSearch() }
                fragment.onMyFilesSelected = { selection -> showMyFiles(selection) }
                fragment.onHelpClick = { openHelp() }
                fragment.onSignOutClick = { confirmSignOut() }

                // User state and navigation are rendered once the header exists, so it starts with
                // current values.
                refreshUserState()
                renderNavigation()
            }
        }
    }
}
