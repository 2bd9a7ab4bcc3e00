/*
 * Adapts GestureDetector callbacks to one of several targets chosen by kind; each callback handles
 * only the kinds it knows and passes the rest to the default behavior. Kind 0 tracks long presses
 * on a TouchTarget and starts a drag, kind 1 forwards single taps, kind 2 forwards long presses to
 * a host's listener and ignores flings, and kind 3 consumes double taps.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.WeakHashMap;

public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final Object target;
    public final int kind;


    @Override
    public boolean onDown(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                TouchTarget touchTarget = (TouchTarget) this.target;
                // Each new touch re-enables long press and clears the flag, so an earlier long
                // press does not carry over.
                touchTarget.gestureDetector.setIsLongpressEnabled(true);
                touchTarget.longPressed = false;
                // Returning true from onDown is what lets the detector deliver the rest of the
                // gesture.
                return true;
            default:
                return super.onDown(motionEvent);
        }
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        switch (this.kind) {
            case 2:
                // Kind 2 reports flings as unhandled.
                return false;
            default:
                return super.onFling(motionEvent, motionEvent2, f, f2);
        }
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        int i = this.kind;
        final Object obj = this.target;
        switch (i) {
            case 0:
                TouchTarget touchTarget = (TouchTarget) obj;

                // The flag is set before haptic feedback and the drag start.
                touchTarget.longPressed = true;
                View view = touchTarget.view;
                view.performHapticFeedback(0);
                LongPressAction fVar = new LongPressAction();
                WeakHashMap j = ViewUtils.viewMap;
                DragHelper.startDrag(view, null, fVar, null, 0);
                return;
            case 2:
                ClickableHost iVar = (ClickableHost) obj;
                View.OnLongClickListener onLongClickListener = iVar.longClickListener;
                // With no listener set, the long press is ignored.
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick(iVar.hostView);
                    return;
                }
                return;
            default:
                super.onLongPress(motionEvent);
                return;
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        switch (this.kind) {
            case 1:
                androidx.pdf.viewer.fragment.PdfViewerFragment pdfViewerFragment = (androidx.pdf.viewer.fragment.PdfViewerFragment) this.target;

                pdfViewerFragment.d0.d(u33.a);
                // The tap is forwarded and then reported as not consumed.
                return false;
            default:
                return super.onSingleTapConfirmed(motionEvent);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        switch (this.kind) {
            case 3:
                motionEvent.getX();
                motionEvent.getY();
                // Kind 3 consumes every double tap.
                return true;
            default:
                return super.onDoubleTap(motionEvent);
        }
    }

    /**
     * Argument order is target, then kind.
     */
    public GestureListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
