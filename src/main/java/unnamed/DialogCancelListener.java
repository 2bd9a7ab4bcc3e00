/*
 * Forwards a dialog cancel event to the held fragment's `onCancel`.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final androidx.fragment.app.DialogFragment fragment;

    public DialogCancelListener(androidx.fragment.app.DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        androidx.fragment.app.DialogFragment fragment = this.fragment;
        Dialog dialog = fragment.getDialog();
        // Nothing is called while the fragment's dialog is null; otherwise the dialog is passed in place of
        // the received interface.
        if (dialog != null) {
            fragment.onCancel(dialog);
        }
    }
}
