/*
 * Receives a bottom sheet's slide and state changes, with an optional layout hook.
 */
package unnamed;

import android.view.View;

public abstract class SheetCallback {
    public abstract void onSlide(View bottomSheet, float slideOffset);

    public abstract void onStateChanged(View bottomSheet, int newState);

    public void onLayout(View sheet) {
    }
}
