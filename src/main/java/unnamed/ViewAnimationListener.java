/*
 * Drives view and drawable updates from a ValueAnimator. The kind set at construction chooses
 * which type the stored target is cast to and which property each animation frame writes. Each
 * branch reads the animated float or fraction, pushes it into the target, then invalidates so the
 * next frame redraws.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;

public final class ViewAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public ViewAnimationListener(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    /**
     * The view argument is not stored; this constructor always selects the default branch.
     */
    public ViewAnimationListener(AnimatedHost host, View view) {
        this.kind = 4;
        this.target = host;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                com.google.android.material.slider.b bVar = (com.google.android.material.slider.b) obj;
                float floatValue3 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // Writes the raw value to the scale and alpha progress of every LayoutHost in b0,
                // plus an eased copy from AnimationMath.lerp. It then invalidates each host and
                // finally the target.
                for (LayoutHost next : (ArrayList<LayoutHost>) bVar.b0) {
                    next.scaleProgress = floatValue3;
                    next.alphaProgress = floatValue3;
                    next.easedProgress = AnimationMath.lerp(0.0f, 1.0f, 0.19f, 1.0f, floatValue3);
                    next.invalidateSelf();
                }
                bVar.postInvalidateOnAnimation();
                return;
            case 1:
                AnimatedIndicatorView indicatorView = (AnimatedIndicatorView) obj;
                // Reads the fraction from the indicator's own animator rather than from the
                // listener's argument, then applies its interpolator.
                indicatorView.indicatorState.progress = indicatorView.interpolator.getInterpolation(indicatorView.animator.getAnimatedFraction());
                return;
            case 2:
                FadeControllerBase fadeController = (FadeController) obj;
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                fadeController.fadeView.setAlpha(floatValue);
                return;
            case 3:
                FadingDrawable fadingDrawable = (FadingDrawable) obj;
                float floatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // Scales the 0 to 1 value to an 8-bit alpha, truncating, so 0.5 gives 127.
                fadingDrawable.paint.setAlpha((int) (255.0f * floatValue2));
                fadingDrawable.alphaFraction = floatValue2;
                return;
            default:
                ((View) ((AnimatedContainer) ((AnimatedHost) obj).container).contentView.getParent()).invalidate();
                return;
        }
    }
}
