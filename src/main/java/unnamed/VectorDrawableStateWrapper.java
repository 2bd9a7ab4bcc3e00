/*
 * Wraps another Drawable.ConstantState so each newDrawable variant builds a VectorDrawableState
 * whose wrapped field holds the drawable the inner state creates. Configuration and theme queries
 * are passed straight to the inner state.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

public final class VectorDrawableStateWrapper extends Drawable.ConstantState {
    public final Drawable.ConstantState wrapped;

    public VectorDrawableStateWrapper(Drawable.ConstantState wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public Drawable newDrawable() {
        VectorDrawableWrapper wrapper = new VectorDrawableState();
        // The cast requires the inner state to produce a VectorDrawable; any other drawable type
        // throws ClassCastException here.
        wrapper.wrapped = (VectorDrawable) wrapped.newDrawable();
        return wrapper;
    }

    @Override
    public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    public Drawable newDrawable(Resources res) {
        VectorDrawableWrapper wrapper = new VectorDrawableState();
        wrapper.wrapped = (VectorDrawable) wrapped.newDrawable(res);
        return wrapper;
    }

    @Override
    public Drawable newDrawable(Resources res, Resources.Theme theme) {
        VectorDrawableWrapper wrapper = new VectorDrawableState();
        wrapper.wrapped = (VectorDrawable) wrapped.newDrawable(res, theme);
        return wrapper;
    }

    @Override
    public boolean canApplyTheme() {
        return wrapped.canApplyTheme();
    }
}
