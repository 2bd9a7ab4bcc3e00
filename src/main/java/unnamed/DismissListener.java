/*
 * The update dialogs' dismiss listener: a dialog that the user closed (not one the presenter
 * replaced or closed itself, which detaches this first) leaves no handle on the presenter, and the
 * activity drops the update state, so the same prompt does not come back when the screen starts
 * again. Written from its callers (UpdateDialogPresenter).
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final UpdateDialogPresenter presenter;
    public final int kind;

    public DismissListener(UpdateDialogPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (presenter.dialog == dialog) {
            presenter.dialog = null;
        }
        // A dialog that closed with its screen as the screen is made again (the phone turned) was
        // not answered: the model keeps the state, and the new screen shows it again.
        if (!presenter.activity.isChangingConfigurations()) {
            presenter.activity.dismissAppUpdate();
        }
    }
}
