/*
 * ImageView base whose constructor passes a null Context; its static visibility toggle has an
 * empty body.
 */
package unnamed;

import android.widget.ImageView;

public abstract class LegacyImageView extends ImageView {
    public static void setGlobalLegacyVisibilityHandlingEnabled(final boolean enabled) {
    }

    protected LegacyImageView() {
        super(null);
    }
}
