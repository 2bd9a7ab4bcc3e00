/*
 * Implements the wb3 view hooks by delegating straight to View and ViewGroup methods for
 * transition alpha, bounds, visibility and matrix conversion.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

public final class ViewTransitionImpl extends wb3 {
    @Override
    public final void T(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public final void c0(View view, int left, int top, int right, int bottom) {
        // Sets all four edges in a single call.
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public final void d0(View view, int visibility) {
        // The argument order is swapped when passed to y01.n.
        y01.n(visibility, view);
    }

    @Override
    public final void e0(View view, Matrix matrix) {
        // The matrix is changed in place, so callers pass the one they want converted; f0 works
        // the same way toward local coordinates.
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public final void f0(ViewGroup group, Matrix matrix) {
        group.transformMatrixToLocal(matrix);
    }

    @Override
    public final float v(View view) {
        return view.getTransitionAlpha();
    }
}
