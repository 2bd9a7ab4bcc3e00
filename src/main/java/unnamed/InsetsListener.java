package unnamed;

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
    InsetsCompat onApplyWindowInsets(View v, InsetsCompat insets);

}
