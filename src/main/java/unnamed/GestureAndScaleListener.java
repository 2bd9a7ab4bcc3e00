/*
 * Turns GestureDetector and ScaleGestureDetector callbacks into GestureState changes on a
 * GestureHost and forwards most of them to the host's listener. Scroll distance is classified
 * against the touch slop into horizontal, vertical or free dragging. A horizontal drag at an end
 * the host has already reached hands touch interception back to the parent view. Taps move through
 * FIRST_TAP, then DOUBLE_TAP or SINGLE_TAP, and a confirmed single tap ends the gesture through
 * finishGesture. Scale begin switches to ZOOM, while fling and long press set their own states.
 */
package unnamed;
import androidx.pdf.view.PdfView.GestureState;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

public final class GestureAndScaleListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    public final GestureHost host;

    public GestureAndScaleListener(GestureHost host) {
        super();
        this.host = host;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        e2.getClass();
        int touchSlop = this.host.touchSlop;
        float travelX = GestureHost.getTravel(this.host, e2, 0);
        float travelY = GestureHost.getTravel(this.host, e2, 1);
        // distanceX is the previous x minus the current x, so a negative value means the finger
        // moved toward larger x; each flag is true only when the host has already reached that
        // end.
        boolean towardStart = distanceX < 0.0F && this.host.reachedStart;
        boolean towardEnd = distanceX > 0.0F && this.host.reachedEnd;

        if (this.host.state == GestureState.DRAG_X && (towardStart || towardEnd)) {
            ViewParent parent = this.host.parent;
            if (parent != null) {
                // Passing false lets the parent intercept again, so a horizontal drag that can go
                // no further passes the touch to the parent.
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }

        // Horizontal wins on any excess over vertical travel, but vertical needs more than three
        // times the horizontal travel. With slop 8, travel 10 by 40 gives DRAG_Y; 10 by 25 matches
        // neither and falls to the -1 travel check, giving DRAG if that exceeds 8.
        if (travelX > (float)touchSlop && travelX > travelY * 1.0F) {
            GestureHost.setState(this.host, GestureState.DRAG_X);
        } else if (travelY > (float)touchSlop && travelY > travelX * 3.0F) {
            GestureHost.setState(this.host, GestureState.DRAG_Y);
        } else if (GestureHost.getTravel(this.host, e2, -1) > (float)touchSlop) {
            GestureHost.setState(this.host, GestureState.DRAG);
        }

        GestureCallback callback = this.host.listener;
        if (callback != null) {
            callback.onScroll(e1, e2, distanceX, distanceY);
        }

        // Returns false in every state, so the scroll is reported as not consumed.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        e.getClass();
        // A double tap changes state only after onSingleTapUp has set FIRST_TAP.
        if (this.host.state == GestureState.FIRST_TAP) {
            GestureHost.setState(this.host, GestureState.DOUBLE_TAP);
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        e2.getClass();
        GestureHost.setState(this.host, GestureState.FLING);
        GestureCallback callback = this.host.listener;
        if (callback != null) {
            callback.onFling(e1, e2, velocityX, velocityY);
            // A fling counts as handled only when a listener received it.
            return true;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        e.getClass();
        GestureHost.setState(this.host, GestureState.LONG_PRESS);
        GestureCallback callback = this.host.listener;
        if (callback != null) {
            callback.onLongPress(e);
        }

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        detector.getClass();
        GestureCallback callback = this.host.listener;
        if (callback != null) {
            callback.onScale(detector);
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        detector.getClass();
        GestureHost.setState(this.host, GestureState.ZOOM);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        detector.getClass();
    }

    @Override
    public void onShowPress(MotionEvent e) {
        e.getClass();
        GestureDetector.SimpleOnGestureListener callback = this.host.listener;
        if (callback != null) {
            callback.onShowPress(e);
        }

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        e.getClass();
        GestureHost.setState(this.host, GestureState.SINGLE_TAP);
        GestureCallback callback = this.host.listener;
        if (callback != null) {
            callback.onSingleTapConfirmed(e);
        }

        // finishGesture runs after the listener, so the host is still in SINGLE_TAP while the
        // listener handles the tap.
        this.host.finishGesture();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        e.getClass();
        GestureHost.setState(this.host, GestureState.FIRST_TAP);
        GestureDetector.SimpleOnGestureListener callback = this.host.listener;
        if (callback != null) {
            callback.onSingleTapUp(e);
        }

        return true;
    }
}
