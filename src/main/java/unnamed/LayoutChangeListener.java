/*
 * Forwards layout changes to one of three MainActivity handlers, chosen by id: 0 for desktop
 * status insets, 1 for desktop status scroll, any other value for root insets.
 */
package unnamed;

import ai.brironex.MainActivity;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int id;
    public final MainActivity activity;

    public LayoutChangeListener(MainActivity activity, int i) {
        this.id = i;
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch (this.id) {
            case 0:
                // All nine callback arguments, the view followed by the new and then the old
                // bounds, are passed on in their original order.
                MainActivity.onDesktopStatusInsetsChanged(this.activity, view, i, i2, i3, i4, i5, i6, i7, i8);
                return;
            case 1:
                MainActivity.onDesktopStatusScrollChanged(this.activity, view, i, i2, i3, i4, i5, i6, i7, i8);
                return;
            default:
                MainActivity.onRootInsetsChanged(this.activity, view, i, i2, i3, i4, i5, i6, i7, i8);
                return;
        }
    }
}
