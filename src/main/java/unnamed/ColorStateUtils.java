package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

public abstract class ColorStateUtils {

  public static final String TAG = ColorStateUtils.class.getSimpleName();
  public static final int[] ENABLED_PRESSED_STATES =
      new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed};

  /**
   * Null becomes a single fully transparent color (0), so callers never get null back.
   */
  public static ColorStateList validateColors(ColorStateList color) {
    if (color == null) {
      return ColorStateList.valueOf(0);
    }

    // On API 27 and below, a transparent default with an opaque enabled-pressed color only logs a
    // warning; the list is returned unchanged.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
        && Color.alpha(color.getDefaultColor()) == 0
        && Color.alpha(color.getColorForState(ENABLED_PRESSED_STATES, 0)) != 0) {
      Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish"
          + " ripple animations.");
    }

    return color;
  }

  /**
   * Check if the given states contains both enabled and a selectable hover state.
   *
   * @param state the states to be checked.
   * @return true if states contains both enabled and a selectable hover state, false otherwise.
   */
  public static boolean hasEnabledPressedState(int[] state) {
    boolean containsEnabled = false;
    boolean containsHoverState = false;

    // Returns as soon as both are seen, and an empty array yields false. Focused and pressed count
    // the same as hovered.
    for (int s : state) {
      if (s == android.R.attr.state_enabled) {
        containsEnabled = true;
      } else if (s == android.R.attr.state_focused ||
                 s == android.R.attr.state_pressed ||
                 s == android.R.attr.state_hovered) {
        containsHoverState = true;
      }
      if (containsEnabled && containsHoverState) {
        return true;
      }
    }
    return false;
  }
}
