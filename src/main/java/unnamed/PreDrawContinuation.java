/*
 * Waits for a measurement that becomes available only at draw time. On each pre-draw pass it asks
 * the ViewMeasurer for a result. Once one is returned, the listener removes itself and resumes the
 * continuation with that result, at most once because of the resumed flag.
 */
package unnamed;

import kotlinx.coroutines.CancellableContinuationImpl;
import android.view.ViewTreeObserver;

public final class PreDrawContinuation implements ViewTreeObserver.OnPreDrawListener {
    public final ViewTreeObserver observer;
    public final CancellableContinuationImpl continuation;
    public final ViewMeasurer measurer;
    public boolean resumed;

    public PreDrawContinuation(ViewMeasurer measurer, ViewTreeObserver viewTreeObserver, CancellableContinuationImpl continuation) {
        this.measurer = measurer;
        this.observer = viewTreeObserver;
        this.continuation = continuation;
    }

    @Override
    public final boolean onPreDraw() {
        ViewMeasurer measurer = this.measurer;
        AvatarTarget request = measurer.measure();
        if (request != null) {
            ViewTreeObserver observer = this.observer;
            // A ViewTreeObserver that is no longer alive cannot be used, so removal falls back to
            // the view's current observer.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this);
            } else {
                measurer.view.getViewTreeObserver().removeOnPreDrawListener(this);
            }
            // The resumed flag keeps the continuation from being resumed twice if another pre-draw
            // pass returns a result.
            if (!resumed) {
                this.resumed = true;
                this.continuation.resumeWith(request);
            }
        }
        // Always returns true so the draw proceeds, whether or not a result was found.
        return true;
    }
}
