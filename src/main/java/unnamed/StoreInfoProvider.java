/*
 * Stand-in for the app store's answer about a release (the update dialog's store link): whether
 * the store offers it to this install. No store is reached from here; the stand-in answers that
 * the store offers nothing, so the update dialog shows its "new version" notice instead of opening
 * the store. Written from its caller (UpdateDialogPresenter).
 */
package unnamed;

import android.content.Context;

public final class StoreInfoProvider implements UnaryCallback {
    public final Context context;
    public final boolean fromPlayStore;

    public StoreInfoProvider(Context context, boolean fromPlayStore) {
        this.context = context;
        this.fromPlayStore = fromPlayStore;
    }

    @Override
    public Object invoke(Object release) {
        return Boolean.FALSE;
    }
}
