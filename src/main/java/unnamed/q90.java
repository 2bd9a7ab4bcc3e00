/*
 * Forwards a dialog dismissal to the fragment's onDismiss with its current dialog, and does
 * nothing when the fragment has no dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

public final class q90 implements DialogInterface.OnDismissListener {
    public final DialogFragment c;
    public q90(DialogFragment c) { this.c = c; }
    @Override public void onDismiss(DialogInterface dialog) { DialogFragment f = c; Dialog shown = f.getDialog(); if (shown != null) f.onDismiss(shown); }
}
