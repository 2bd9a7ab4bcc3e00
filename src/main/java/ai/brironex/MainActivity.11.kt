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
package ai.brironex

import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.databinding.ActivityMainBinding
import ai.brironex.databinding.DialogFeedbackBinding
import ai.brironex.service.RecordingService
import ai.brironex.ui.main.BottomBarFragment
import ai.brironex.ui.main.MainViewModel
import ai.brironex.ui.main.UploadCapturedFilesTask
import ai.brironex.ui.scan.ScanQRCodeActivity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import java.io.File
import java.lang.ref.WeakReference
import unnamed.Account
import unnamed.AccountScope
import unnamed.ActionClickListener
import unnamed.ActionDispatcher2
import unnamed.ActionEditorListener
import unnamed.ActivityLauncher
import unnamed.Analytics
import unnamed.AndroidUtils
import unnamed.BaseActivity
import unnamed.CaptureOptions
import unnamed.CaptureUploadLambda
import unnamed.ContinuationTask
import unnamed.CorrectionPromptTask
import unnamed.CoroutineLauncher
import unnamed.DialogActionCallback
import unnamed.Dialogs
import unnamed.FailedOutcome
import unnamed.FeedbackController
import unnamed.FeedbackTextWatcher
import unnamed.FilePickerHelper
import unnamed.ImagePickerHelper
import unnamed.MessageDialog
import unnamed.NoteListItem
import unnamed.NoticeType
import unnamed.ObjectUtils
import unnamed.PendingActionTask
import unnamed.PopupHolder
import unnamed.QueuedOutcome
import unnamed.RecordingController
import unnamed.RecordingMode
import unnamed.RecordingPageFragment
import unnamed.RecordingQueueError
import unnamed.RecordingSaver
import unnamed.RecordingSession
import unnamed.RecordingSetupDialog
import unnamed.RecordingSetupState
import unnamed.RecordingSetupTask
import unnamed.RetainedOutcome
import unnamed.SaveOutcome
import unnamed.SecureStorage
import unnamed.SendRemoteRequest
import unnamed.SyncState
import unnamed.SyncTarget
import unnamed.TaskHandle
import unnamed.TranscriptLanguage
import unnamed.ViewModelScopes
import unnamed.VoiceMemoDictionary

class MainActivity : BaseActivity() {

    lateinit var audioRecorderManager: RecordingController
    lateinit var binding: ActivityMainBinding
    private var bottomBarFragment: BottomBarFragment? = null
    /**
     * Bottom controls are hidden while this set holds any entry; see updateBottomControls.
     */
    private val webModals = mutableSetOf<RecordingPageFragment>()
    /**
     * When this editor's navigator is on the "settings" route, the bottom controls are hidden as
     * well.
     */
    private var visibleEditor: RecordingPageFragment? = null
    private val bindValueLauncher: ActivityLauncher
    private lateinit var filePickerHelper: FilePickerHelper
    lateinit var imagePickerHelper: ImagePickerHelper
    /**
     * Set to true in submitFeedback before its coroutine starts; both showFeedbackReport and
     * submitFeedback check it so that a second submission is refused while one is running.
     */
    var isSubmittingFeedback = false
    /**
     * Shows the feedback dialog only when an account is bound and no submission is running;
     * otherwise it shows a 2500 ms warning and returns. The dialog's submit button feeds into
     * submitFeedback.
     */
    private fun showFeedbackReport() {
        if (!isBound()) {
            PopupHolder.showNotice(
                this,
                NoticeType.WARNING,
                getString(R.string.account_auth_not_ready),
                2500L
            )
            return
        }
        if (isSubmittingFeedback) {
            PopupHolder.showNotice(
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
        MessageDialog.addButton(feedbackDialog, -2, getString(R.string.cancel), false, DialogActionCallback(feedbackDialog, 0), 12)
        val submitBtn = MessageDialog.addButton(feedbackDialog, -1, getString(R.string.feedback_submit), false, PendingActionTask(binding, feedbackWatcher, this, onSubmit, 3), 12)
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
        val feedbackEditorActionListener = ActionDispatcher2(this, 6, binding)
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
        if (SecureStorage.getInstance().canRecover(account)) {
            val intent = Intent(this, ScanQRCodeActivity::class.java).putExtra("recover_account", true)
            startActivity(
                intent
                    .putExtra(
                        "recover_personal_auid",
                        if (account.workspaceId == null) expiredPersonalAuid ?: account.personalAuid else null
                    )
                    .putExtra(
                        "recover_personal_source",
                        (expiredSource ?: account.source).name
                    )
            )
        }
    }

    fun showRecordingHighlightsAvailability(requiresUpgrade: Boolean) {
        // Only meeting-mode sessions get this dialog; with no session or any other mode, the
        // method does nothing.
        if (audioRecorderManager.currentSession()?.mode != RecordingMode.MEETING) return
        Dialogs.showMessage(
            this,
            getString(R.string.recording_highlights_coming_title),
            getString(
                if (requiresUpgrade) R.string.recording_highlights_upgrade
                else R.string.recording_highlights_coming_message
            ),
            getString(R.string.confirm),
            null,
            {},
            null,
            336
        )
    }

    /**
     * Written by the setup dialog's confirm callback just before the bottom bar's start callback
     * is invoked.
     */
    private var pendingRecordingOptions: CaptureOptions? = null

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
                    Analytics.track("record_start", emptyMap())
                    pendingRecordingOptions = pendingOptions
                    bottomBarFragment?.onStartRecording?.invoke()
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
     * locateWorkspaceCard returning false means the card was not found, and an info popup says so.
     */
    private fun revealWorkspaceCard(auid: String?, cardId: String?) {
        val missingTarget = !locateWorkspaceCard(auid, cardId)
        if (missingTarget) {
            PopupHolder.showInfo(this, getString(R.string.card_missing))
        }
    }

    private fun createViewModelFactory() = MainViewModel.Factory(workspace.repository())

    /**
     * The activity is held only through a WeakReference. Every callback does nothing once the
     * activity is gone, finishing or destroyed, so a save that ends after the screen closes
     * changes no UI.
     */
    private fun stopRecordingAndSave(askForCorrection: Boolean = false) {
        val activityRef = WeakReference(this)
        RecordingSaver.stopAndSave(
            workspace,
            { session: RecordingSession ->
                activityRef.get()
                    ?.takeUnless { it.isFinishing || it.isDestroyed }
                    ?.let { activity ->
                        activity.viewModel.addNote(
                            NoteListItem(
                                session.id,
                                session.title,
                                session.duration,
                                SyncState.ProcessingLocal,
                                null,
                            )
                        )
                        activity.scrollToTop()
                    }
            },
            if (askForCorrection) CorrectionPromptTask(activityRef, null, 0) else null,
            { session: RecordingSession, result: SaveOutcome ->
                val id = session.id
                val target = activityRef.get()
                    ?.takeUnless { it.isFinishing || it.isDestroyed }
                    ?: return@stopAndSave

                // QueuedOutcome marks the note SavedPendingSync with its sync id. The popup text
                // depends on queueError: MAX_TASKS_REACHED shows the busy message, QUEUE_PAUSED
                // the paused message, and any other value the queue-full message. All of these are
                // shown as a success popup.
                when (result) {
                    is QueuedOutcome -> {
                        target.viewModel.updateNoteState(
                            id,
                            SyncState.SavedPendingSync,
                            result.syncId
                        )
                        val message = when (result.queueError) {
                            RecordingQueueError.MAX_TASKS_REACHED -> R.string.recording_session_busy_message
                            RecordingQueueError.QUEUE_PAUSED -> R.string.recording_queue_paused
                            else -> R.string.recording_queue_full
                        }
                        PopupHolder.showSuccess(target, target.getString(message))
                        target.scrollToTop()
                    }

                    // A retained file removes the note from the list instead of marking it failed.
                    RetainedOutcome -> {
                        target.viewModel.removeNote(id)
                        PopupHolder.showNotice(
                            target,
                            NoticeType.WARNING,
                            target.getString(R.string.recording_file_retained),
                            2_500
                        )
                    }

                    // A failed save keeps the note but marks it Failed with no sync id.
                    FailedOutcome -> {
                        target.viewModel.updateNoteState(
                            id,
                            SyncState.Failed,
                            null
                        )
                        PopupHolder.showNotice(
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

    /**
     * The most recent setup dialog; showRecordingSetup checks isShowing on it to avoid stacking
     * dialogs.
     */
    private var recordingSetup: RecordingSetupDialog? = null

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
            ContinuationTask(this, description, controller, null, 15),
            3,
        )
    }

    private fun updateBottomControls() {
        // INVISIBLE rather than GONE, so the controls keep their layout space while hidden.
        binding.layoutBottomControls.visibility =
            if (webModals.isNotEmpty() || visibleEditor?.navigator()?.currentRoute() == "settings") View.INVISIBLE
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
            RecordingService.Companion.updateNotification(
                this,
                it.id,
                it.title,
                audioRecorderManager.timer.elapsedMillis.value,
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
    ): TaskHandle? {
        // Returns null, and starts no work, when there are no URIs or the target account is not
        // the current one.
        if (uris.isEmpty() || target.account != currentAuid()) return null
        val viewModel = this.viewModel
        val filePicker = filePickerHelper
        val imagePicker = imagePickerHelper
        val onResult = { result: MainViewModel.FileUploadResult ->
            // Results for an account that is no longer current are dropped.
            if (target.account == currentAuid()) {
                // On any success, a navigation upload with the navigation collapsed shows the
                // capture-queue notice, and every other case shows a count popup; both then scroll
                // to the top. With zero successes, errorMessage is shown only if one was given.
                if (result.successCount > 0) {
                    if (fromNavigation && !navigation.isExpanded()) {
                        showCaptureQueueNotice(target.account, 2131755126)
                    } else {
                        PopupHolder.showSuccess(this, getString(2131755245, result.successCount))
                    }
                    scrollToTop()
                } else if (errorMessage != null) {
                    PopupHolder.showNotice(this, NoticeType.WARNING, getString(errorMessage), 2500L)
                }
                // Duplicate names are joined with ", " ahead of the message. For example, two
                // duplicates a and b with zero successes and no errorMessage show only "a, b
                // <message>".
                if (result.duplicateNames.isNotEmpty()) {
                    PopupHolder.showNotice(
                        this,
                        NoticeType.WARNING,
                        "${result.duplicateNames.joinToString(", ")} ${getString(2131755244)}",
                        2500L
                    )
                }
                if (result.unsupportedCount > 0) {
                    PopupHolder.showNotice(
                        this,
                        NoticeType.WARNING,
                        getString(2131755246, result.unsupportedCount),
                        2500L
                    )
                }
            }
        }
        // Runs in the view-model scope rather than the activity's lifecycle scope, and the handle
        // is returned so callers can follow the job.
        return CoroutineLauncher.launch(
            ViewModelScopes.viewModelScope(viewModel),
            null,
            null,
            UploadCapturedFilesTask(
                uris,
                viewModel,
                onResult,
                filePicker,
                this,
                target,
                imagePicker,
                originalFiles,
                null,
            ),
            3,
        )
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
            CaptureUploadLambda(this, uris, target, cameraOutput, fromNavigation, null),
            3,
        ).onCompletion { cameraOutput?.delete() }
    }

    /**
     * The target is passed as a lambda, so each dictionary request reads the account and desktop
     * current at that moment.
     */
    private fun createVoiceMemoDictionary() = VoiceMemoDictionary(
        ObjectUtils.lifecycleScope(this),
        { voiceMemoTarget() },
        SendRemoteRequest(this, null),
    )

    private fun voiceMemoTarget(): SyncTarget? {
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
}
