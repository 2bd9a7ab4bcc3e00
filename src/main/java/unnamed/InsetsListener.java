package unnamed;

import androidx.core.view.WindowInsetsCompat;
import android.view.View;

/**
 * Applies window insets to a view and returns the insets that remain.
 */
public interface InsetsListener {

    /**
     * @param v View to apply the insets on
     * @param insets Insets to apply
     * @return The resulting insets
     */
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);

}
