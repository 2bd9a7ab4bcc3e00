/*
 * The app's confirm dialog on MessageDialog: a title, a message, a positive button and, when a
 * label is given, a negative one. A button closes the dialog, then runs its action.
 */
package unnamed

import ai.brironex.R
import android.content.Context

object Dialogs {
    @JvmStatic
    fun showConfirmDialog(
        activity: Context,
        title: String,
        message: CharSequence,
        positiveLabel: String,
        negativeLabel: String? = null,
        positiveAction: () -> Unit = {},
        negativeAction: (() -> Unit)? = null,
    ): MessageDialog {
        val dialog = MessageDialog(activity, 14)
        dialog.titleView.text = title
        dialog.setMessage(R.dimen.text_size_message, message)
        MessageDialog.addButton(dialog, -1, positiveLabel, false, { dialog.dismiss(); positiveAction() }, 12)
        if (negativeLabel != null) {
            MessageDialog.addButton(dialog, -2, negativeLabel, false, { dialog.dismiss(); negativeAction?.invoke() }, 12)
        }
        dialog.show()
        return dialog
    }
}
