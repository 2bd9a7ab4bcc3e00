/*
 * Static helpers that use a WindowInsetsController to set how hidden system bars come back and
 * whether status or navigation bars use the light appearance.
 */
package unnamed;

import android.view.WindowInsetsController;

public abstract class SystemBarsHelper {

    public static void setSwipeTransientBars(WindowInsetsController controller) {
        // With this behavior, bars the app has hidden can be brought back for a short time by a
        // swipe from the screen edge.
        controller.setSystemBarsBehavior(
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    public static void setLightStatusBarsOn(WindowInsetsController controller) {
        // The second argument is a mask, so only the light-status-bar bit changes and other
        // appearance flags keep their values.
        controller.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightStatusBarsOff(WindowInsetsController controller) {
        // Passing 0 as the value with the same mask clears just that bit.
        controller.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBarsOn(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void setLightNavigationBarsOff(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
