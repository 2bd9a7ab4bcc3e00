/*
 * Supplies an AppCompatDialog as this fragment's dialog and applies the fragment styles to it directly,
 * leaving any other dialog type to DialogFragment's own handling.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getContext(), getTheme());
    }

    @Override
    @SuppressWarnings("RestrictTo")
    public final void setupDialog(@NonNull Dialog dialog, int style) {
        if (dialog instanceof AppCompatDialog) {
            // STYLE_NO_INPUT also makes the window neither focusable nor touchable; all three
            // listed styles then request window feature 1 on the delegate, while any other style
            // returns with the dialog unchanged.
            switch (style) {
                case STYLE_NO_TITLE:
                case STYLE_NO_FRAME:
                    break;
                case STYLE_NO_INPUT:
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    break;
                default:
                    return;
            }
            ((AppCompatDialog) dialog).getDelegate().requestWindowFeature(1);
            return;
        }
        super.setupDialog(dialog, style);
    }
}
