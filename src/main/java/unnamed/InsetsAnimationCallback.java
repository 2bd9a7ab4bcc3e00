/*
 * Base for window-insets animation callbacks. Subclasses must supply progress, while prepare and
 * finish do nothing and adjustBounds returns the bounds unchanged by default.
 */
package unnamed;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;
import android.view.WindowInsets;

import java.util.List;

public abstract class InsetsAnimationCallback {
    public final int dispatchMode;
    public WindowInsets lastInsets;

    public InsetsAnimationCallback(int dispatchMode) {
        this.dispatchMode = dispatchMode;
    }

    public void prepare() {
    }

    public void finish() {
    }

    public abstract WindowInsetsCompat progress(WindowInsetsCompat insets, List insetsAnims);

    public WindowInsetsAnimationCompat.BoundsCompat adjustBounds(WindowInsetsAnimationCompat.BoundsCompat initial) {
        return initial;
    }
}
