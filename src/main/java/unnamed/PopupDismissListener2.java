/*
 * Clears an owner's reference to a popup when that popup is dismissed. Mode 0 targets a
 * DesktopPdfFragment's popup field, and any other mode targets a ThumbnailRenderer's
 * popupWindow.
 */
package unnamed;

import android.widget.PopupWindow;

public final class PopupDismissListener2 implements PopupWindow.OnDismissListener {

    public final int mode;

    public final Object target;

    public final PopupWindow window;

    public PopupDismissListener2(Object target, PopupWindow window, int i) {
        mode = i;
        this.target = target;
        this.window = window;
    }

    @Override
    public final void onDismiss() {
        switch (mode) {
            case 0:
                DesktopPdfFragment fragment = (DesktopPdfFragment) target;
                PopupWindow window = this.window;
                // The identity check keeps this popup's dismissal from clearing a newer popup
                // stored after it was shown.
                if (fragment.popup == window) {
                    fragment.popup = null;
                }
                break;
            default:
                ThumbnailRenderer renderer = (ThumbnailRenderer) target;
                PopupWindow window2 = this.window;
                // Same rule for the renderer: the field is cleared only while it still refers to
                // this window.
                if (renderer.popupWindow == window2) {
                    renderer.popupWindow = null;
                }
                break;
        }
    }
}
