/*
 * Runs on each frame of a side sheet animation: it interpolates a value from endValue toward zero
 * at the current animated fraction, passes it with the layout params to the behavior's a field,
 * and requests a layout of the view.
 */
package unnamed;
import com.google.android.material.animation.AnimationUtils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final SideSheetBehavior sheet;
    public final ViewGroup.MarginLayoutParams params;
    public final int endValue;
    public final View view;

    public SideSheetAnimationListener(SideSheetBehavior sideSheetBehavior, ViewGroup.MarginLayoutParams marginLayoutParams, int i, View view) {
        this.sheet = sideSheetBehavior;
        this.params = marginLayoutParams;
        this.endValue = i;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ol1 delegate = this.sheet.a;
        float animatedFraction = valueAnimator.getAnimatedFraction();
        // Interpolates the margin from its start value towards zero.
        int margin = AnimationUtils.lerp(this.endValue, 0, animatedFraction);
        delegate.Z(this.params, margin);
        // A layout is requested on every frame because changing the layout params fields does not
        // by itself trigger a new layout pass.
        this.view.requestLayout();
    }
}
