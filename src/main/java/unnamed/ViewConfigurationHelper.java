/*
 * Static pass-throughs to two ViewConfiguration queries: the scaled hover slop, and whether menu
 * shortcuts show when a keyboard is present.
 * Static wrappers that forward a ViewConfiguration and its three int arguments, in order, to
 * getScaledMinimumFlingVelocity and getScaledMaximumFlingVelocity, returning the result unchanged.
 */
package unnamed;

import android.view.ViewConfiguration;

public abstract class ViewConfigurationHelper {
  public static int getHoverSlop(ViewConfiguration viewConfiguration) {
    return viewConfiguration.getScaledHoverSlop();
  }

  public static boolean shouldShowMenuShortcuts(ViewConfiguration viewConfiguration) {
    return viewConfiguration.shouldShowMenuShortcutsWhenKeyboardPresent();
  }

    public static int minimumFlingVelocity(ViewConfiguration viewConfiguration, int i, int i2, int i3) {
        return viewConfiguration.getScaledMinimumFlingVelocity(i, i2, i3);
    }

    public static int maximumFlingVelocity(ViewConfiguration viewConfiguration, int i, int i2, int i3) {
        return viewConfiguration.getScaledMaximumFlingVelocity(i, i2, i3);
    }
}
