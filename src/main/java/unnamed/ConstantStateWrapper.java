/*
 * Wraps another drawable's constant state so that each drawable it creates comes back inside a
 * WrappedDrawable. Theme and configuration queries go straight to the delegate. Each newDrawable
 * variant builds an empty wrapper, asks the delegate for the inner drawable with the same
 * arguments, and sets that inner drawable's callback to the wrapper's callback field.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ConstantStateWrapper extends Drawable.ConstantState {
    public final Drawable.ConstantState delegate;

    public ConstantStateWrapper(final Drawable.ConstantState delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean canApplyTheme() {
        return delegate.canApplyTheme();
    }

    @Override
    public final int getChangingConfigurations() {
        return delegate.getChangingConfigurations();
    }

    @Override
    public final Drawable newDrawable() {
        // The wrapper is built with null and its drawable field is filled afterwards. The callback
        // must be set after that assignment so it lands on the newly created inner drawable.
        final WrappedDrawable drawable = new WrappedDrawable(null);
        drawable.drawable = delegate.newDrawable();
        drawable.drawable.setCallback(drawable.callback);
        return drawable;
    }

    @Override
    public final Drawable newDrawable(final Resources res) {
        final WrappedDrawable drawable = new WrappedDrawable(null);
        drawable.drawable = delegate.newDrawable(res);
        drawable.drawable.setCallback(drawable.callback);
        return drawable;
    }

    @Override
    public final Drawable newDrawable(final Resources res, final Resources.Theme theme) {
        final WrappedDrawable drawable = new WrappedDrawable(null);
        drawable.drawable = delegate.newDrawable(res, theme);
        drawable.drawable.setCallback(drawable.callback);
        return drawable;
    }
}
