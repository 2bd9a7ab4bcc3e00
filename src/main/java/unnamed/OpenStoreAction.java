/*
 * Opens this app's page in the app store (the update dialog's store action): the presenter's
 * dialog closes first, and nothing happens when no activity can show the store page. Written from
 * its callers (UpdateDialogPresenter).
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.functions.Function0;

public final class OpenStoreAction implements Function0 {
    public final UpdateDialogPresenter presenter;
    public final int kind;

    public OpenStoreAction(UpdateDialogPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        presenter.dismissDialog();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + presenter.activity.getPackageName()));
        if (intent.resolveActivity(presenter.activity.getPackageManager()) != null) {
            presenter.activity.startActivity(intent);
        }
        return kotlin.Unit.INSTANCE;
    }
}
