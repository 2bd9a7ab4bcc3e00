/*
 * Layout-change listener whose behaviour depends on action. The bottom bar, a carousel layout
 * manager or a camera preview is refreshed when the view's size changes, while a sheet dialog
 * reapplies insets on every layout.
 */
package unnamed;

import ai.brironex.ui.main.BottomBarFragment;

import android.view.View;

import androidx.camera.view.PreviewView;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class ViewLayoutListener implements View.OnLayoutChangeListener {
    public final int action;
    /**
     * Target object; its runtime type must match action, or the cast in onLayoutChange fails.
     */
    public final Object dialog;

    public ViewLayoutListener(Object obj, int action) {
        this.action = action;
        this.dialog = obj;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.action) {
            case 0:
                BottomBarFragment bottomBarFragment = (BottomBarFragment) this.dialog;
                // Only width changes matter here; a height-only change leaves the bar alone.
                if (right - left != oldRight - oldLeft) {
                    bottomBarFragment.updateVisibility();
                }
                break;
            case 1:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) this.dialog;
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    // The refresh is posted rather than run inside the current layout pass.
                    view.post(new PostLayoutRunnable(carouselLayoutManager, 13));
                }
                break;
            case 2:
                PreviewView previewView = (PreviewView) this.dialog;
                int ignored = PreviewView.c0;
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    previewView.a();
                    ih3.i();
                    previewView.getViewPort();
                }
                break;
            default:
                // Unlike the other actions, this runs on every layout, even when the size is
                // unchanged.
                ContainerSheetDialog.applyInsets((ContainerSheetDialog) this.dialog);
                break;
        }
    }
}
