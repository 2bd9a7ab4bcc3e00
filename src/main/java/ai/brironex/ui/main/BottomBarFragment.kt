/*
 * Drives the recording bottom bar. onViewCreated inflates nothing new but wires press animations
 * and click listeners onto each control, and onRecordingStateChanged then reshapes the bar for
 * each new RecordingState. State comes in through that method and sessionProvider, is kept in
 * recordingActive, hasStarted and currentSessionId, and is read back by updateVisibility and
 * validateNote. Voice memo snapshots go out through sendSnapshot to snapshotSink, diffed against
 * lastSnapshot, and resetVoiceMemo tears that channel down. Methods that touch the binding need
 * the view to exist, so they belong between onViewCreated and onDestroyView.
 */
package ai.brironex.ui.main

import ai.brironex.R
import ai.brironex.databinding.FragmentBottomBarBinding
import android.animation.StateListAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import unnamed.AndroidUtils2
import unnamed.AppConfig
import unnamed.AttachStateListener
import unnamed.BottomBarCollector
import unnamed.BottomBarClickListener
import unnamed.ClickConsumer
import unnamed.NewNoteMainActivityRef
import unnamed.NotesTextWatcher
import unnamed.PostLayoutRunnable
import unnamed.RecordingMode
import unnamed.RecordingSetupWebView
import unnamed.RecordingState
import unnamed.ToastUtils
import unnamed.TranscriptSnapshot
import unnamed.ViewLayoutListener

/**
 * Bottom bar with the recording controls and the notes input.
 */
class BottomBarFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; methods using binding!! throw outside
     * that window, while updateVisibility and setMemoTextsAlpha just return.
     */
    @JvmField var binding: FragmentBottomBarBinding? = null
    /**
     * True for any state other than IDLE; rewritten on every onRecordingStateChanged call.
     */
    var recordingActive = false
    var memoPanelOpen = false
    /**
     * Session id last applied to the notes field; a change in sessionProvider's id triggers a text
     * reset, and validateNote checks this id.
     */
    var currentSessionId: String? = null
    var savedSessionId: String? = null
    // Bridge that receives voice memo transcript snapshots.
    var snapshotSink: RecordingSetupWebView? = null
    // Last snapshot sent, used to skip unchanged text fields.
    var lastSnapshot: TranscriptSnapshot? = null
    // Supplies the current session info.
    var sessionProvider: () -> AppConfig? = { null }
    // Validates the note text for the given session id.
    var noteValidator: (sessionId: String, text: String) -> Boolean = { _, _ -> true }

    var onRecordClick: (() -> Unit)? = null
    var onSessionChanged: (() -> Any?)? = null
    var onStateChanged: (() -> Any?)? = null
    var onPauseClick: (() -> Unit)? = null
    var onStopClick: (() -> Unit)? = null
    var onNoteClick: (() -> Unit)? = null
    var onCaptureClick: (() -> Unit)? = null
    var onEnableHighlights: (() -> Unit)? = null
    var onDisableHighlights: (() -> Unit)? = null
    // Set by the main screen when a new recording is refused because one is starting or running.
    var isRecordingInProgress = false
    // Set by a launcher shortcut that found a recording running; updateRecordingButton shows it.
    var highlightRecording = false
    // Toggled by the Record tab while recording; renderRecordingControls shows or hides the bar.
    // It is the bar's own latch, so a toggle starts from what the bar shows.
    var recordingExpanded by this::hasStarted
    var sessionSource: NewNoteMainActivityRef? = null
    // Set once the state leaves IDLE; cleared when the note input is dismissed.
    var hasStarted = false

    /**
     * Kept as one instance so the exact listener added to the root view in onViewCreated can be
     * removed in onDestroyView.
     */
    val layoutListener =
        ViewLayoutListener(
            this,
            0
        )

    // Root view that layoutListener was added to.
    private var layoutRoot: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val b = FragmentBottomBarBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs before binding is nulled so resetVoiceMemo can still hide the voice memo panel and
        // restore the text alphas.
        resetVoiceMemo()
        savedSessionId = null
        // The listener sits on the window's root view, which outlives this fragment's view, so
        // without this removal it would stay attached and keep a reference to the fragment.
        layoutRoot?.removeOnLayoutChangeListener(layoutListener)
        layoutRoot = null
        binding = null
    }

    override fun onViewCreated(view: View, b: Bundle?) {
        super.onViewCreated(view, b)

        val binding = this@BottomBarFragment.binding!!

        binding.root.setOnClickListener(ClickConsumer())
        binding.layoutRecordingInfo.setOnClickListener(ClickConsumer())

        // Every control gets the same BottomBarClickListener type, told apart only by the integer
        // passed with the fragment.
        binding.btnMore.setOnClickListener(BottomBarClickListener(this, 2))
        binding.btnRecord.setOnClickListener(BottomBarClickListener(this, 3))
        binding.btnNote.setOnClickListener(BottomBarClickListener(this, 4))
        binding.btnPauseResume.setOnClickListener(BottomBarClickListener(this, 5))
        binding.btnStop.setOnClickListener(BottomBarClickListener(this, 6))
        binding.btnCaptureHighlights.setOnClickListener(BottomBarClickListener(this, 0))
        binding.btnViewHighlights.setOnClickListener(BottomBarClickListener(this, 1))

        binding.recordingNotes.addTextChangedListener(NotesTextWatcher(this, 0))

        for (btn in
        listOf(
            binding.btnMore,
            binding.btnRecord,
            binding.btnNote,
            binding.btnPauseResume,
            binding.btnStop,
            binding.btnCaptureHighlights,
            binding.btnViewHighlights
        )) {
            // The pressed-and-enabled entry is added first because a StateListAnimator uses the
            // first matching state; the empty array matches everything, so as the later entry it
            // restores scale 1 once the button is released or disabled.
            val sa =
                StateListAnimator().apply {
                    addState(
                        intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
                        AndroidUtils2.createScaleAnimator(btn, 0.96f, true)
                    )
                    addState(intArrayOf(), AndroidUtils2.createScaleAnimator(btn, 1f, false))
                }
            btn.stateListAnimator = sa

            val stateListDrawable =
                android.graphics.drawable
                    .StateListDrawable()
            // A diagonal overlay from semi-transparent white to transparent shows while pressed;
            // the 48 radius is in dp, so at density 2.0 it becomes 96 pixels. The transparent
            // empty-state entry again has to come last.
            stateListDrawable.addState(
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
                android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
                    intArrayOf(0x50FFFFFF, 0)
                ).apply { cornerRadius = 48f * btn.resources.displayMetrics.density }
            )
            stateListDrawable.addState(
                intArrayOf(),
                android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT)
            )

            // An existing foreground is kept beneath the press overlay in a LayerDrawable; only a
            // button without one gets the overlay alone.
            btn.foreground =
                btn.foreground?.let {
                    android.graphics.drawable.LayerDrawable(arrayOf(it, stateListDrawable))
                } ?: stateListDrawable

            btn.addOnAttachStateChangeListener(AttachStateListener(btn, 0))
        }

        // Track layout changes of the window's root view.
        layoutRoot = view.rootView
        view.rootView.addOnLayoutChangeListener(layoutListener)
        // Posted so the runnable runs from the message queue after this setup has returned, not
        // during it.
        view.post(PostLayoutRunnable(this, 4))
    }

    /** Dismiss keyboard and restore notes label/placeholder. */
    fun dismissNoteInput() {
        // Clearing the latch makes the updateVisibility call below hide the bar's parent container
        // even while a recording is still active.
        hasStarted = false
        binding!!.recordingNotes.clearFocus()
        val imm =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as
                    InputMethodManager
        // The window token comes from the bar's root view, which shares a window with the notes
        // field.
        imm.hideSoftInputFromWindow(binding!!.root.windowToken, 0)
        updateVisibility()
    }

    /** Returns true if the note input is valid, showing a toast otherwise. */
    fun validateNote(): Boolean {
        // Voice memo sessions skip validation, and so does the case with no known session id,
        // since the let block then does not run and true is returned.
        if (sessionProvider()?.mode != RecordingMode.VOICE_MEMO) {
            currentSessionId?.let { sessionId ->
                val valid = noteValidator(sessionId, binding!!.recordingNotes.text.toString())
                if (!valid) {
                    ToastUtils.showErrorToast(requireActivity(), getString(R.string.snackbar_no_active_note_editor))
                }
                return valid
            }
        }
        return true
    }

    /**
     * Releases the snapshot bridge and hides the voice memo panel.
     */
    fun resetVoiceMemo() {
        // After release the reference is dropped, so later sendSnapshot calls deliver nothing
        // until a new sink is set.
        snapshotSink?.release()
        snapshotSink = null
        memoPanelOpen = false
        // Clearing lastSnapshot makes the next snapshot count as new, so it carries both non-null
        // text fields.
        lastSnapshot = null
        binding?.voiceMemoPanel?.visibility = View.GONE
        setMemoTextsAlpha(true)
    }

    /**
     * Alpha 0 hides the texts while keeping their layout space, and IMPORTANCE_NO_HIDE_DESCENDANTS
     * also hides them and their children from accessibility services.
     */
    fun setMemoTextsAlpha(visible: Boolean) {
        val binding = binding ?: return
        listOf(binding.recordingNotes, binding.voiceMemoStatus, binding.voiceMemoPreview)
            .forEach {
                it.alpha = if (visible) 1f else 0f
                it.importantForAccessibility =
                    if (visible) {
                        View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                    } else {
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                    }
            }
    }

    fun updateVisibility() {
        val binding = this@BottomBarFragment.binding ?: return
        // These three controls are hidden here whatever the state; the state handling only changes
        // other views.
        binding.btnMore.visibility = View.GONE
        binding.btnNote.visibility = View.GONE
        binding.btnRecord.visibility = View.GONE
        // The container is shown only while recording is active and has started.
        (binding.root.parent as? View)?.visibility =
            if (recordingActive && hasStarted) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    fun onRecordingStateChanged(state: RecordingState) {
        // Set the "started" latch the first time a non-IDLE state arrives;
        // it stays set until the note input is dismissed.
        if (!recordingActive && state !== RecordingState.IDLE) hasStarted = true
        recordingActive = state !== RecordingState.IDLE
        val config = sessionProvider()

        // Notes are editable while recording or paused, except in voice memo mode.
        val isRecordingOrPaused =
            state === RecordingState.RECORDING || state === RecordingState.PAUSED

        val binding = binding!!
        // FINALIZING and IDLE also leave the field disabled.
        binding.recordingNotes.isEnabled =
            isRecordingOrPaused && config?.mode != RecordingMode.VOICE_MEMO
        // A new session replaces the notes text with the session's note.
        if (config?.sessionId != this@BottomBarFragment.currentSessionId) {
            // Updated before setText, so anything reacting to the text change through the
            // registered watcher already sees the new id.
            this@BottomBarFragment.currentSessionId = config?.sessionId

            binding.recordingNotes.setText(config?.noteText ?: "")
        }

        // Meeting mode: show the highlight controls while recording or paused.
        val showHighlights =
            config?.mode == RecordingMode.MEETING &&
                isRecordingOrPaused
        binding.btnCaptureHighlights.visibility = if (showHighlights) View.VISIBLE else View.GONE
        binding.viewHighlightsContainer.visibility = if (showHighlights) View.VISIBLE else View.GONE

        // Called after both flags are updated, so the container's visibility matches this state.
        updateVisibility()

        when (state) {
            RecordingState.IDLE -> {
                binding.btnRecord.visibility = View.GONE
                binding.layoutRecordingInfo.visibility = View.GONE
                binding.tvMoreLabel.visibility = View.GONE
                binding.tvNoteLabel.visibility = View.GONE
                // Re-enabling here undoes FINALIZING, leaving the buttons usable when the next
                // recording shows the bar again.
                binding.btnPauseResume.isEnabled = true
                binding.btnStop.isEnabled = true
            }

            RecordingState.RECORDING -> {
                binding.btnRecord.visibility = View.GONE
                binding.layoutRecordingInfo.visibility = View.VISIBLE
                binding.tvMoreLabel.visibility = View.GONE
                binding.tvNoteLabel.visibility = View.GONE
                binding.btnPauseResume.setImageResource(R.drawable.baseline_pause_24)
                binding.btnPauseResume.contentDescription = getString(R.string.cd_pause_recording)
                binding.btnPauseResume.isEnabled = true
                binding.btnStop.isEnabled = true
            }

            RecordingState.PAUSED -> {
                binding.btnRecord.visibility = View.GONE
                binding.layoutRecordingInfo.visibility = View.VISIBLE
                binding.tvMoreLabel.visibility = View.GONE
                binding.tvNoteLabel.visibility = View.GONE
                binding.btnPauseResume.setImageResource(R.drawable.baseline_play_arrow_24)
                binding.btnPauseResume.contentDescription = getString(R.string.cd_resume_recording)
                binding.btnPauseResume.isEnabled = true
                binding.btnStop.isEnabled = true
            }

            RecordingState.FINALIZING -> {
                // Both buttons are disabled while the recording is finishing.
                binding.btnRecord.visibility = View.GONE
                binding.layoutRecordingInfo.visibility = View.VISIBLE
                binding.tvMoreLabel.visibility = View.GONE
                binding.tvNoteLabel.visibility = View.GONE
                binding.btnPauseResume.isEnabled = false
                binding.btnStop.isEnabled = false
            }
        }
    }

    /**
     * Follows the recorder while the view lives: each state goes to onRecordingStateChanged, the
     * elapsed time to the duration label and the number of highlight photos to their badge; a newly
     * saved file closes the notes input unless the next recording has started.
     */
    suspend fun observeAudioState(
        highlights: Flow<List<*>>,
        savedFilePath: StateFlow<String?>,
        recordingState: StateFlow<RecordingState>,
        recordingDuration: StateFlow<Long>,
    ) = coroutineScope {
        launch { recordingState.collect(BottomBarCollector(this@BottomBarFragment, 0)) }
        launch { recordingDuration.collect(BottomBarCollector(this@BottomBarFragment, 1)) }
        launch { highlights.map { it.size }.collect(BottomBarCollector(this@BottomBarFragment, 2)) }
        launch { savedFilePath.drop(1).filterNotNull().collect { if (!recordingActive) dismissNoteInput() } }
    }

    /** A refused start shows the bar of the recording that is starting or running. */
    fun updateBottomState() {
        if (isRecordingInProgress) hasStarted = true
        updateVisibility()
    }

    /** Shows the bar with its recording controls selected while highlightRecording is set. */
    fun updateRecordingButton() {
        if (highlightRecording) hasStarted = true
        binding?.layoutRecordingInfo?.isSelected = highlightRecording
        updateVisibility()
    }

    /** recordingExpanded is hasStarted itself, so the toggle only needs the bar drawn again. */
    fun renderRecordingControls() {
        updateVisibility()
    }

    // Sends a transcript snapshot; unchanged text fields are left out.
    @Throws(JSONException::class)
    fun sendSnapshot(
        state: RecordingState,
        snap: TranscriptSnapshot
    ) {
        val stateStr =
            when (state) {
                RecordingState.RECORDING -> "recording"
                RecordingState.PAUSED -> "paused"
                RecordingState.FINALIZING -> "finishing"
                // IDLE sends nothing and leaves lastSnapshot unchanged, so the next snapshot is
                // still diffed against the last one processed.
                RecordingState.IDLE -> return
            }
        // The status enum constant's name is lowercased as is, underscores kept.
        val snakeStatus = snap.status.name.lowercase()
        val msg =
            JSONObject()
                .put("state", stateStr)
                .put("status", snakeStatus)
        // Example: with no previous snapshot both non-null texts are included; if the next has the
        // same rawText but new partialText, only state, status and partialText are sent.
        if (lastSnapshot?.rawText != snap.rawText) msg.put("rawText", snap.rawText)
        if (lastSnapshot?.partialText != snap.partialText) msg.put("partialText", snap.partialText)
        // Recorded even when snapshotSink is null, so the diff baseline moves forward whether or
        // not anything was delivered.
        lastSnapshot = snap
        snapshotSink?.dispatchEvent("voice-memo-snapshot", msg.toString())
    }
}
