/*
 * The state of the open feedback dialog (MainActivity's report-a-problem dialog): while the text is
 * being sent the description cannot be edited, and an error (an empty text, a send in progress, a
 * failed upload) is shown in the dialog's error line. popup is the dialog, closed once sent.
 */
package unnamed

import ai.brironex.databinding.DialogFeedbackBinding
import android.app.Dialog
import android.view.View

class FeedbackController(@JvmField val popup: Dialog, private val binding: DialogFeedbackBinding) {
    fun setSubmitting(submitting: Boolean) {
        binding.etDescription.isEnabled = !submitting
        if (submitting) binding.tvError.visibility = View.GONE
    }

    fun showError(message: String) {
        binding.tvError.text = message
        binding.tvError.visibility = View.VISIBLE
    }
}
