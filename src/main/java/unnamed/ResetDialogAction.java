/*
 * Callback for the recovery dialog's buttons that picks its behaviour from action. Actions 0, 1
 * and 2 apply a resolution with a null, KEEP or CLEAR policy, and action 3 replaces the dialog
 * with a reset confirmation.
 */
package unnamed;

import ai.brironex.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
public final class ResetDialogAction implements Function0 {
    public final int action;
    public final HostActivity host;
    public final Account store;
    public final MessageDialog dialog;

    public ResetDialogAction(MessageDialog messageDialog, HostActivity hostActivity, Account account) {
        // The three-argument constructor always builds the confirm-reset step.
        this.action = 3;
        this.dialog = messageDialog;
        this.host = hostActivity;
        this.store = account;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0:
                RecoveryDialogs.applyResolution(this.host, this.store, this.dialog, null);
                return Unit.INSTANCE;
            case 1:
                RecoveryDialogs.applyResolution(this.host, this.store, this.dialog, ClearPolicy.KEEP);
                return Unit.INSTANCE;
            case 2:
                RecoveryDialogs.applyResolution(this.host, this.store, this.dialog, ClearPolicy.CLEAR);
                return Unit.INSTANCE;
            default:
                this.dialog.dismiss();
                // The old dialog is dismissed before the confirmation opens, so only one dialog is
                // visible.
                MessageDialog messageDialog = new MessageDialog(this.host, 14);
                String string = this.host.getString(R.string.recover_confirm_reset_title);
                messageDialog.titleView.setText(string);
                String string2 = this.host.getString(R.string.recover_confirm_reset_message);
                messageDialog.setMessage(R.dimen.text_size_message, string2);
                String string3 = this.host.getString(R.string.cancel);
                MessageDialog.addButton(messageDialog, -2, string3, false, new DialogActionCallback(messageDialog, 3), 12);
                String string4 = this.host.getString(R.string.recover_confirm_reset_title);
                // Confirming creates action 0, which applies the resolution with a null policy
                // against the new dialog; cancel goes to DialogActionCallback.
                MessageDialog.addButton(messageDialog, -1, string4, true, new ResetDialogAction(this.host, this.store, messageDialog, 0), 8);
                messageDialog.show();
                return Unit.INSTANCE;
        }
    }

    public ResetDialogAction(HostActivity hostActivity, Account account, MessageDialog messageDialog, int action) {
        this.action = action;
        this.host = hostActivity;
        this.store = account;
        this.dialog = messageDialog;
    }
}
