/*
 * Passes the fit flag straight to Window.setDecorFitsSystemWindows, which requires API 30 or
 * later.
 */
package unnamed;

import android.view.Window;

public abstract class WindowInsetsHelper2 {
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
