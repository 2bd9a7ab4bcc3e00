/*
 * Abstract base for transition helpers, with shared static view utilities and overridable hooks.
 * captureTransitioningViews walks a view tree to collect views that have a transition name.
 * getBoundsOnScreen converts a view's bounds into screen coordinates. The concrete methods are
 * no-op or immediate defaults that subclasses may override. The abstract methods operate on
 * transitions passed as plain Object, so each subclass decides which transition type it accepts;
 * canHandle and isSupported report that.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class FragmentTransitionBase {

    /**
     * Adds {@code view} to {@code views} when it has a transition name, then adds the named
     * children of every view group added, unless they are already among the earlier entries.
     */
    public static void captureTransitioningViews(View view, List views) {
        // Entries below index size existed before this call; the early return stops a view already
        // in the list from being added or walked twice.
        int size = views.size();
        for (int i = 0; i < size; i++) {
            if (views.get(i) == view) {
                return;
            }
        }
        WeakHashMap registry = ViewRegistry.entries;
        if (ViewProperties.getTransitionName(view) != null) {
            views.add(view);
        }
        // The bound is re-read on each pass, so views appended during the loop are visited as
        // well. A child enters the list only when it has a transition name, so the subtree of an
        // unnamed child group is never walked.
        for (int i = size; i < views.size(); i++) {
            View current = (View) views.get(i);
            if (current instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) current;
                int childCount = group.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View child = group.getChildAt(j);
                    boolean alreadyListed = false;
                    // The duplicate check covers only the entries that existed before the call,
                    // not views appended in this pass.
                    for (int k = 0; k < size; k++) {
                        if (views.get(k) == child) {
                            alreadyListed = true;
                            break;
                        }
                    }
                    if (!alreadyListed && ViewProperties.getTransitionName(child) != null) {
                        views.add(child);
                    }
                }
            }
        }
    }

    /**
     * Computes the bounds of {@code view} in screen coordinates, applying the matrices and scroll
     * offsets of its ancestors. Leaves {@code rect} untouched when the view is not attached.
     */
    public static void getBoundsOnScreen(View view, Rect rect) {
        if (!view.isAttachedToWindow()) {
            return;
        }
        RectF bounds = new RectF();
        // Starts in the view's own space, applies its matrix, then shifts by left and top into
        // parent coordinates.
        bounds.set(0.0F, 0.0F, view.getWidth(), view.getHeight());
        view.getMatrix().mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());
        View parentView;
        // Each ancestor first removes its scroll offset, then applies its matrix and position. For
        // example, a 100x50 view at (10,20) inside a parent scrolled by 30 vertically, with
        // identity matrices and the root on screen at (0,75), goes (0,0,100,50) to (10,20,110,70)
        // to (10,-10,110,40) to (10,65,110,115).
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parentView.getParent()) {
            parentView = (View) parent;
            bounds.offset(-parentView.getScrollX(), -parentView.getScrollY());
            parentView.getMatrix().mapRect(bounds);
            bounds.offset(parentView.getLeft(), parentView.getTop());
        }
        int[] location = new int[2];
        view.getRootView().getLocationOnScreen(location);
        bounds.offset(location[0], location[1]);
        // Rounding happens only here, so fractions from the matrices build up without loss until
        // the final step.
        rect.set(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom));
    }

    /**
     * Treats a null list the same as an empty one.
     */
    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * The default does nothing; subclasses override it to react.
     */
    public void onRemoved(Object asyncTransition) {
    }

    public void bindTransitionCallback(Object predictiveBackAnimationTransition, TransitionCallback callback) {
    }

    /**
     * The default returns null, meaning no wrapped transition.
     */
    public Object wrapTransition(ViewGroup container, Object transition) {
        return null;
    }

    public void setProgress(Object transition, float progress) {}

    /**
     * By default runs the completion callback right away.
     */
    public void runStatefullyAfterTransition(Object transition, TransitionSignal signal, TransitionController controller, Runnable onComplete) {
        ((CompletionRunnable) onComplete).run();
    }

    /**
     * The abstract operations take transitions as Object; callers should check canHandle before
     * passing a transition to a subclass.
     */
    public abstract void attachTarget(View view, Object transition);

    public abstract void addTargets(Object transition, ArrayList views);

    public abstract void beginTransition(ViewGroup container, Object transition);

    public abstract boolean canHandle(Object transition);

    public abstract Object cloneTransition(Object transition);

    public abstract boolean isSupported();

    public abstract boolean isTransitionSet(Object transition);

    public abstract Object mergeTransitions(Object exitTransition, Object enterTransition, Object sharedElementTransition);

    public abstract Object combineTransitions(Object first, Object second);

    public abstract void setViewTargets(Object transition, View view, ArrayList views);

    public abstract void setTransitionTargets(Object exitingTransition, Object enteringTransition, ArrayList enteringViews,
            Object sharedElementTransition, ArrayList incomingSharedTargets);

    public abstract void setSourceView(View sourceView, Object exitTransition);

    public abstract void setEpicenter(Object exitTransition, Rect epicenter);

    public abstract void scheduleAfterLayout(androidx.fragment.app.Fragment incoming, Object transition,
            TransitionSignal signal, CompletionRunnable callback);

    public abstract void setSharedTargets(Object transition, View sharedView, ArrayList sharedViewTargets);

    public abstract void replaceTargets(Object transition, ArrayList outs, ArrayList ins);

    public abstract Object wrapTransitionInSet(Object transition);
}
