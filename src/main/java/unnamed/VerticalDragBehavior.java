/*
 * Tracks vertical drags of a coordinator layout child using one active pointer id, the last touch
 * Y and a touch slop that is read lazily. onInterceptTouchEvent claims the gesture once a pointer
 * that is already dragging moves further than the slop, and it resets the pointer on a new down
 * event. onTouchEvent follows that pointer, hands tracking to another pointer on pointer up, and
 * clears the dragging state and the velocity tracker on up or cancel.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class VerticalDragBehavior extends ViewOffsetBehavior {
    public int activePointerId;
    public boolean isDragging;
    public int lastTouchY;
    public int touchSlop = -1;
    public VelocityTracker velocityTracker;

    @Override
    public final boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        // A negative slop means it has not been read yet; it is fetched once from the parent's
        // ViewConfiguration and then cached.
        if (this.touchSlop < 0) {
            this.touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }
        // 2 = ACTION_MOVE
        if (ev.getActionMasked() == 2 && this.isDragging) {
            int pointerId = this.activePointerId;
            // -1 marks no active pointer; the pointer can also be missing from this event, which
            // gives index -1.
            if (pointerId == -1) {
                return false;
            }
            int pointerIndex = ev.findPointerIndex(pointerId);
            if (pointerIndex == -1) {
                return false;
            }
            int y = (int) ev.getY(pointerIndex);
            // Example: with slop 8 and lastTouchY 100, a move to y 109 exceeds the slop, so 109 is
            // stored and the event is intercepted.
            if (Math.abs(y - this.lastTouchY) > this.touchSlop) {
                this.lastTouchY = y;
                return true;
            }
        }
        // 0 = ACTION_DOWN
        if (ev.getActionMasked() == 0) {
            this.activePointerId = -1;
            ev.getX();
            ev.getY();
            TouchHelper.reset();
            return false;
        }
        VelocityTracker velocityTracker = this.velocityTracker;
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(View child, MotionEvent ev) {
        int actionMasked = ev.getActionMasked();
        // 2 = ACTION_MOVE
        if (actionMasked == 2) {
            int pointerIndex = ev.findPointerIndex(this.activePointerId);
            if (pointerIndex == -1) {
                return false;
            }
            this.lastTouchY = (int) ev.getY(pointerIndex);
            TouchHelper.reset();
        }
        // 6 = ACTION_POINTER_UP: hand tracking over to the remaining pointer
        if (actionMasked == 6) {
            // With two pointers, lifting index 0 moves tracking to index 1 and lifting any other
            // moves it to index 0; adding 0.5 before truncation rounds the Y.
            int newIndex = ev.getActionIndex() == 0 ? 1 : 0;
            this.activePointerId = ev.getPointerId(newIndex);
            this.lastTouchY = (int) (ev.getY(newIndex) + 0.5f);
        } else if (actionMasked == 1 || actionMasked == 3) {
            // 1 = ACTION_UP, 3 = ACTION_CANCEL
            if (actionMasked == 1 && this.velocityTracker != null) {
                this.velocityTracker.addMovement(ev);
                this.velocityTracker.computeCurrentVelocity(1000);
                this.velocityTracker.getYVelocity(this.activePointerId);
                TouchHelper.reset();
            }
            this.isDragging = false;
            this.activePointerId = -1;
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
        }
        if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(ev);
        }
        return this.isDragging;
    }
}
