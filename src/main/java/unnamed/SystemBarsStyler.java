/*
 * Styles the system bars. It turns immersive mode off, sets the status and navigation bar colors
 * from each style's dark or light color, and then sets light-bar appearance through an insets
 * controller picked by SDK level. A bar flagged dark gets light-bar appearance turned off.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class SystemBarsStyler implements BarStyleApplier {
    @Override
    public void apply(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        statusBarStyle.getClass();
        navigationBarStyle.getClass();
        window.getClass();
        view.getClass();
        CommonUtils.setImmersiveMode(window, false);
        window.setStatusBarColor(statusBarDark ? statusBarStyle.darkColor : statusBarStyle.lightColor);
        window.setNavigationBarColor(navigationBarDark ? navigationBarStyle.darkColor : navigationBarStyle.lightColor);
        ViewCompatHelper helper = new ViewCompatHelper(view);
        int sdk = Build.VERSION.SDK_INT;
        InsetsControllerCompat controller;
        // API 30 and newer wrap the window's own insets controller; API 26 to 29 and older
        // versions each use a different window-based implementation.
        if (sdk >= 30) {
            InsetsControllerApi30 api30 = new InsetsControllerApi30(window.getInsetsController(), helper);
            controller = api30;
            // The API 30 wrapper also keeps a direct reference to the window.
            api30.window = window;
        } else if (sdk >= 26) {
            controller = new InsetsControllerApi26(window, helper);
        } else {
            controller = new WindowInsetsHelper(window, helper);
        }
        controller.setLightStatusBars(!statusBarDark);
        controller.setLightNavigationBars(!navigationBarDark);
    }
}
