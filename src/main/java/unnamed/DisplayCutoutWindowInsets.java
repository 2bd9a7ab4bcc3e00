/*
 * Wraps platform window insets and adds display cutout access, returning WindowInsetsCompat or wrapper
 * objects around the platform results.
 */
package unnamed;

import androidx.core.view.WindowInsetsCompat;
import java.util.Objects;

public class DisplayCutoutWindowInsets extends ExtendedInsetsImpl {

    public DisplayCutoutWindowInsets(
            WindowInsetsCompat host,
            android.view.WindowInsets wrappedInsets) {

        super(host, wrappedInsets);
    }

    @Override
    public WindowInsetsCompat consumeDisplayCutout() {
        return WindowInsetsCompat.toWindowInsetsCompat(
                platformInsets.consumeDisplayCutout(), null);
    }

    @Override
    public DisplayCutoutWrapper getDisplayCutout() {
        android.view.DisplayCutout displayCutout = platformInsets.getDisplayCutout();
        // Returns null when the window has no cutout.
        return displayCutout == null ? null : new DisplayCutoutWrapper(displayCutout);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DisplayCutoutWindowInsets)) return false;
        DisplayCutoutWindowInsets other = (DisplayCutoutWindowInsets) o;
        return Objects.equals(platformInsets, other.platformInsets) && Objects.equals(visibleInsets, other.visibleInsets);
    }

    @Override
    public int hashCode() {
        // Hashes only platformInsets. Objects that are equal under equals share platformInsets, so
        // they still get equal hashes.
        return platformInsets.hashCode();
    }
}
