/*
 * Static pass-throughs to two ViewConfiguration queries: the scaled hover slop, and whether menu
 * shortcuts show when a keyboard is present.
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
}
