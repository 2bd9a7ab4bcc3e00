/*
 * A confirmation dialog (MessageDialog): title, message, a cancel and a confirm button. Confirm
 * dismisses the dialog and runs onConfirm; cancel dismisses it and runs onCancel when given.
 */
package unnamed

import ai.brironex.R
import android.content.Context

object ConfirmDialogs {
    fun show(
        context: Context,
        title: String,
        message: String,
        confirmText: String,
        cancelText: String?,
        onConfirm: () -> Unit,
        onCancel: (() -> Unit)?,
    ): MessageDialog {
        val dialog = MessageDialog(context, 14)
        dialog.titleView.text = title
        dialog.setMessage(R.dimen.text_size_message, message)
        // A null cancel text takes the app's usual cancel label (as MainActivity's dialogs do).
        MessageDialog.addButton(dialog, -2, cancelText ?: context.getString(R.string.button_cancel), false, {
            dialog.dismiss()
            onCancel?.invoke()
        }, 12)
        MessageDialog.addButton(dialog, -1, confirmText, false, {
            dialog.dismiss()
            onConfirm()
        }, 12)
        dialog.show()
        return dialog
    }
}
