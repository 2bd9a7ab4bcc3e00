/*
 * Forwards a pointer capture change straight to the given window callback; a null callback throws
 * NullPointerException.
 */
package unnamed;

import android.view.Window;

public abstract class PointerCaptureHelper {
    public static void setPointerCaptureChanged(Window.Callback callback, boolean hasCapture) {
        callback.onPointerCaptureChanged(hasCapture);
    }
}
