/*
 * Callback bound to one MessageDialog that picks its action from a fixed code. Codes 1 and 2 pass
 * the dialog to MainActivity handlers and return their result. Any other code dismisses the dialog
 * and returns Unit.INSTANCE.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import ai.brironex.MainActivity;

public final class DialogActionCallback implements Function0 {
    public final MessageDialog dialog;
    public final int action;

    public DialogActionCallback(MessageDialog messageDialog, int i) {
        this.action = i;
        this.dialog = messageDialog;
    }

    @Override
    public final Object invoke() {
        int i = action;
        kotlin.Unit unit = Unit.INSTANCE;
        MessageDialog dialog = this.dialog;
        switch (i) {
            case 1:
                return MainActivity.showRecordingAuthorizationRequired(dialog);
            case 2:
                return MainActivity.aboutDialogCallback(dialog);
            default:
                dialog.dismiss();
        }
        return unit;
    }
}
