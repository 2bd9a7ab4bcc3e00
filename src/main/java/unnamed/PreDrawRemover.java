/*
 * Removes a pre-draw listener when invoked, ignores the cause argument, and returns unit. It uses
 * the observer captured earlier. If that observer is no longer alive, it goes through the view's
 * current observer instead, because a dead ViewTreeObserver throws when used.
 */
package unnamed;

import android.view.ViewTreeObserver;
import kotlin.Unit;

public final class PreDrawRemover implements Fn1 {
    public final ViewSizeSource view;

    public final ViewTreeObserver observer;

    public final PreDrawContinuation listener;

    public PreDrawRemover(ViewSizeSource view, ViewTreeObserver viewTreeObserver, PreDrawContinuation preDrawContinuation) {
        this.view = view;
        this.observer = viewTreeObserver;
        this.listener = preDrawContinuation;
    }

    @Override
    public final Object invoke(Object cause) {
        ViewTreeObserver viewTreeObserver = this.observer;
        boolean isAlive = viewTreeObserver.isAlive();
        PreDrawContinuation preDrawContinuation = this.listener;
        // A dead observer can no longer be used; remove through the view's current one.
        if (isAlive) {
            viewTreeObserver.removeOnPreDrawListener(preDrawContinuation);
        } else {
            this.view.view.getViewTreeObserver().removeOnPreDrawListener(preDrawContinuation);
        }
        return Unit.INSTANCE;
    }
}
