/*
 * The two layouts of a MessageDialog: made with (dialog, context) it is the button row, buttons
 * side by side at the end; made with (context, dialog) it is the dialog's root, which the dialog
 * arranges itself.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

public final class DialogLayout extends LinearLayout {
    public final MessageDialog dialog;

    public DialogLayout(MessageDialog dialog, Context context) {
        super(context);
        this.dialog = dialog;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    public DialogLayout(Context context, MessageDialog dialog) {
        super(context);
        this.dialog = dialog;
    }
}
