package unnamed;
import androidx.appcompat.view.menu.MenuBuilder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class AnchoredPopupHelper {
    public final MenuBuilder menu;
    public final int popupStyle;
    public final boolean showOverflow;
    public View anchorView;
    public final Context context;
    public int gravity;
    public Listener itemListener;
    public ListPopupBase popup;
    public boolean overlapAnchor;
    public PopupWindow.OnDismissListener dismissListener;
    public final PopupDismissListener touchListener;

    public AnchoredPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean showOverflow, int popupStyle, int popupAnimStyle) {
        int gravityStart = 8388611;
        this.gravity = gravityStart;
        this.touchListener = new PopupDismissListener(this);
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.showOverflow = showOverflow;
        this.popupStyle = popupStyle;
    }

    public final boolean isShowing() {
        ShowablePopup popup = this.popup;
        return popup != null && popup.isShowing();
    }

    public final ListPopupBase getPopup() {
        if (this.popup == null) {
            Context context = this.context;
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            int smallestWidth = Math.min(point.x, point.y);
            Resources resources = context.getResources();
            int dimension = resources.getDimensionPixelSize(2131099670);

            ListPopupBase presenter;
            if (smallestWidth >= dimension) {
                presenter = new StandardPopupPresenter(this.context, this.anchorView, this.popupStyle, this.showOverflow);
            } else {
                presenter = new CascadingPopupPresenter(this.context, this.menu, this.anchorView, this.popupStyle, this.showOverflow);
            }

            presenter.setMenu(this.menu);
            presenter.setOnDismissListener(this.touchListener);
            View anchor = this.anchorView;
            presenter.setAnchorView(anchor);
            presenter.setItemListener(this.itemListener);
            boolean overlap = this.overlapAnchor;
            presenter.setOverlapAnchor(overlap);
            int offset = this.gravity;
            presenter.setDropDownGravity(offset);
            this.popup = presenter;
        }
        return this.popup;
    }

    public void dismiss() {
        this.popup = null;
        PopupWindow.OnDismissListener listener = this.dismissListener;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public final void showPopup(int x, int y, boolean useTapLocation, boolean modal) {
        ListPopupBase popup = this.getPopup();
        popup.setModal(modal);

        if (useTapLocation) {
            int gravity = this.gravity;
            View anchor = this.anchorView;
            int direction = anchor.getLayoutDirection();
            int absoluteGravity = Gravity.getAbsoluteGravity(gravity, direction);
            int horizontalGravity = absoluteGravity & '\u0007';
            if (horizontalGravity == 5) {
                View anchorView = this.anchorView;
                x -= anchorView.getWidth();
            }

            popup.setHorizontalOffset(x);
            popup.setVerticalOffset(y);

            Context context = this.context;
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float density = metrics.density;
            float touchDp = 48.0f;
            float touchTargetSize = density * touchDp;
            float halfSize = touchTargetSize / 2.0f;
            int halfSizeInt = (int) halfSize;
            int left = x - halfSizeInt;
            int top = y - halfSizeInt;
            int right = x + halfSizeInt;
            int bottom = y + halfSizeInt;
            Rect tapBounds = new Rect(left, top, right, bottom);
            popup.tempRect = tapBounds;
        }

        popup.show();
    }
}
