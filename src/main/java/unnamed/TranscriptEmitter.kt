/*
 * Collects nullable transcript snapshots and, on each emission, updates the bottom-bar views in a
 * fixed pass: the parent's layout parameter, the notes hint, the status label and the preview
 * text. A null snapshot counts as no transcript, so it gives the narrow width and the plain notes
 * hint, and it hides both the status label and the preview. Each step reads the fragment's binding
 * again on every emission.
 */
package unnamed

import ai.brironex.R
import ai.brironex.ui.main.BottomBarFragment
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects voice-memo transcript updates and keeps the bottom-bar recording UI in
 * sync (status label, preview text, parent layout constraint and notes-input hint).
 */
internal class TranscriptEmitter(
    val fragment: BottomBarFragment,
) : FlowCollector<VoiceMemoTranscriptSnapshot?> {

    override suspend fun emit(value: VoiceMemoTranscriptSnapshot?) {
        val binding = fragment.binding
        val changed = value != null

        // 1. The parent's layout constraint follows whether a transcript is present.
        val root = binding.root.parent as? android.view.View
        val lp = root?.layoutParams
        if (root != null && lp is ConstraintLayout.LayoutParams) {
            // The dp width is scaled by display density. For example, with a transcript at density
            // 2.75, 370 * 2.75 = 1017.5, which rounds to 1018 px.
            val targetWidth = (if (changed) 370 else 200) * fragment.resources.displayMetrics.density
            val px = targetWidth.roundToInt()
            // Assigning layoutParams again only when Q differs avoids requesting a new layout on
            // every emission.
            if (lp.Q != px) {
                val target = root.layoutParams as ConstraintLayout.LayoutParams
                target.Q = px
                root.layoutParams = target
            }
        }

        // 2. Notes input hint.
        binding.recordingNotes.setHint(if (changed) R.string.bottom_bar_voice_notes_guide else R.string.bottom_bar_notes_hint)

        // 3. Status text + visibility.
        val status: Int? = value?.state?.let {
            when (it) {
                RecognizerState.IDLE -> R.string.voice_memo_status_idle
                RecognizerState.LOADING -> R.string.voice_memo_status_loading
                RecognizerState.RECORDING -> R.string.voice_memo_status_recording
                RecognizerState.ERROR -> R.string.voice_memo_status_error
                // READY maps to null, which hides the status label just as a null snapshot does.
                RecognizerState.READY -> null
            }
        }
        binding.voiceMemoStatus.visibility = if (status != null) android.view.View.VISIBLE else android.view.View.GONE
        if (status != null) {
            binding.voiceMemoStatus.setText(status)
        }

        // 4. Preview text + visibility.
        val preview = value?.let {
            // A blank preview falls back to the full text passed through truncateTail with 120. A
            // null snapshot gives an empty string, which hides the preview view.
            if (StringUtils2.isBlank(it.preview)) StringUtils2.truncateTail(120, it.fullText) else it.preview
        } ?: ""
        binding.voiceMemoPreview.visibility = if (preview.length > 0) android.view.View.VISIBLE else android.view.View.GONE
        binding.voiceMemoPreview.text = preview
    }
}
