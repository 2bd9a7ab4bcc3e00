/*
 * Wraps each incoming WindowInsets as WindowInsetsCompat, passes it to the supplied listener and returns
 * the listener's result converted back. Below API 30 it first dispatches the raw insets to the
 * stored view and remembers the last insets it handled.
 */
package unnamed;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.WeakHashMap;

public final class WindowInsetsApplier implements View.OnApplyWindowInsetsListener {
    public final OnApplyWindowInsetsListener listener;
    public final View view;
    public WindowInsetsCompat lastInsets = null;

    public WindowInsetsApplier(View view, OnApplyWindowInsetsListener onApplyWindowInsetsListener) {
        this.view = view;
        this.listener = onApplyWindowInsetsListener;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        WindowInsetsCompat wrap = WindowInsetsCompat.toWindowInsetsCompat(insets, view);
        int i = Build.VERSION.SDK_INT;
        if (i < 30) {
            ViewCompatHelper2.dispatchApplyInsets(insets, this.view);
            // Unchanged insets are passed on without being stored or requested again.
            if (wrap.equals(this.lastInsets)) {
                return this.listener.onApplyWindowInsets(view, wrap).toWindowInsets();
            }
        }
        this.lastInsets = wrap;
        WindowInsetsCompat onApplyWindowInsets = this.listener.onApplyWindowInsets(view, wrap);
        if (i >= 30) {
            return onApplyWindowInsets.toWindowInsets();
        }
        WeakHashMap weakHashMap = TagStore.tags;
        // Below API 30, changed insets cause a new insets request on the view, and a later pass
        // with equal insets takes the early return above.
        ViewCompat.requestApplyInsets(view);
        return onApplyWindowInsets.toWindowInsets();
    }
}
