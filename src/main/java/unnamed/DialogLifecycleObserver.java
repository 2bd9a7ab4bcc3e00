/*
 * Closes a MessageDialog when the screen that showed it is destroyed, so no window is left behind.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class DialogLifecycleObserver implements DefaultLifecycleObserver {
    public final MessageDialog dialog;
    public final int kind;

    public DialogLifecycleObserver(MessageDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
