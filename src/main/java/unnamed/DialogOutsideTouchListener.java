/*
 * Detects touches outside a dialog's content area and gives the dialog a rewritten copy of the
 * event. The content rectangle is the content view's frame shifted by the left and top insets
 * captured at construction.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogOutsideTouchListener implements View.OnTouchListener {

    public final Dialog dialog;
    public final int insetLeft;
    public final int insetTop;
    public final int touchSlop;

    public DialogOutsideTouchListener(Dialog dialog, Rect insets) {
        this.dialog = dialog;
        this.insetLeft = insets.left;
        this.insetTop = insets.top;
        // Window touch slop in pixels, used only for the position of the synthetic event below API
        // 28.
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        View contentView = v.findViewById(android.R.id.content);
        float eventX = event.getX();
        float eventY = event.getY();
        Rect contentBounds =
                new Rect(
                        insetLeft + contentView.getLeft(),
                        insetTop + contentView.getTop(),
                        insetLeft + contentView.getLeft() + contentView.getWidth(),
                        insetTop + contentView.getTop() + contentView.getHeight());

        // Touches inside the content return false and go on to normal handling.
        if (!new RectF(contentBounds).contains(eventX, eventY)) {
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            // A lift outside the content is marked ACTION_OUTSIDE.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                cancelEvent.setAction(MotionEvent.ACTION_OUTSIDE);
            }
            if (Build.VERSION.SDK_INT < 28) {
                // Below API 28, send a down event just outside the window bounds instead.
                cancelEvent.setAction(MotionEvent.ACTION_DOWN);
                // Placing the point one pixel beyond the slop, for example (-9, -9) for a slop of
                // 8, keeps it clearly out of bounds. This overrides any ACTION_OUTSIDE set above.
                cancelEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
            }
            // The view's click fires before the dialog gets the event, and the dialog's return
            // value becomes the listener's result.
            v.performClick();
            return dialog.onTouchEvent(cancelEvent);
        }
        return false;
    }
}
