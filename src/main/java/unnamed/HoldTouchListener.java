/*
 * Long press on a popup menu row: a press posts the hold action after the system's long-press
 * timeout; moving beyond the touch slop, lifting or cancelling before then takes it back. Once
 * the hold has run (held is set), the release is consumed so the row's click does not fire too.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import kotlin.jvm.internal.Ref;

public final class HoldTouchListener implements View.OnTouchListener {
    public final Ref.FloatRef downX;
    public final Ref.FloatRef downY;
    public final BooleanHolder held;
    public final View view;
    public final Runnable holdAction;
    public final int touchSlop;

    public HoldTouchListener(Ref.FloatRef downX, Ref.FloatRef downY, BooleanHolder held, View view, Runnable holdAction, int touchSlop) {
        this.downX = downX;
        this.downY = downY;
        this.held = held;
        this.view = view;
        this.holdAction = holdAction;
        this.touchSlop = touchSlop;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX.element = event.getX();
                downY.element = event.getY();
                held.value = false;
                view.postDelayed(holdAction, ViewConfiguration.getLongPressTimeout());
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX.element) > touchSlop || Math.abs(event.getY() - downY.element) > touchSlop) {
                    view.removeCallbacks(holdAction);
                }
                return held.value;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.removeCallbacks(holdAction);
                return held.value;
            default:
                return false;
        }
    }
}
