/*
 * Maps a rectangle from a descendant view's coordinates into an ancestor's coordinates. It builds
 * one matrix by walking the parent chain, applying each view's position, scroll and own matrix.
 * getDescendantRect is the entry point. Each thread reuses its own Matrix and RectF so a call
 * allocates nothing after the first.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class ViewGroupUtils {

    public static final ThreadLocal matrixCache = new ThreadLocal();
    public static final ThreadLocal rectFCache = new ThreadLocal();

    public static void concatParentMatrices(ViewParent viewParent, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View && parent != viewParent) {
            View parentView = (View) parent;
            // The recursion runs first, so the ancestor steps land outermost. A point gets this
            // view's matrix and offset, then the parent's scroll removal, then the parent's own
            // transform. The walk stops at viewParent or at a non-View parent.
            concatParentMatrices(viewParent, (View) parent, matrix);
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate((float) view.getLeft(), (float) view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }

    public static void getDescendantRect(ViewGroup viewGroup, View view, Rect rect) {
        ThreadLocal threadLocal = matrixCache;
        Matrix matrix = (Matrix) threadLocal.get();
        if (matrix == null) {
            matrix = new Matrix();
            threadLocal.set(matrix);
        } else {
            // The cached matrix still holds the previous call's transform, so it must be cleared
            // before concatenating.
            matrix.reset();
        }

        concatParentMatrices(viewGroup, view, matrix);
        ThreadLocal threadLocal2 = rectFCache;
        RectF rectF = (RectF) threadLocal2.get();
        if (rectF == null) {
            rectF = new RectF();
            threadLocal2.set(rectF);
        }

        rectF.set(rect);
        matrix.mapRect(rectF);

        // The rect is both input and output. Adding 0.5 before the int cast rounds non-negative
        // edges to nearest, for example 3.6 to 4 and 3.4 to 3.
        rect.set((int) (rectF.left + 0.5F), (int) (rectF.top + 0.5F), (int) (rectF.right + 0.5F), (int) (rectF.bottom + 0.5F));
    }
}
