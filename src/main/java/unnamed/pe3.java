/*
 * Drives window-insets animations from applied insets. lastInsets holds the insets last seen. On
 * each apply to a laid-out view, a bit mask is built of the inset types whose values differ. The
 * listener then picks an interpolator, builds a 160 ms animation bounded by the per-side minimum
 * and maximum of the old and new insets, dispatches prepare, and hands the animator to a pre-draw
 * starter. Every path forwards the insets unchanged and records the newest ones.
 */
package unnamed;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Interpolator;

import java.util.Objects;
import java.util.WeakHashMap;

/**
 * [View.OnApplyWindowInsetsListener] that compares applied insets with the last
 * seen [WindowInsetsCompat] and animates the inset types that changed.
 */
public final class pe3 implements View.OnApplyWindowInsetsListener {
    public final InsetsAnimationCallback insetsListener;
    public WindowInsetsCompat lastInsets;

    /**
     * Seeds lastInsets from the view's root insets copied through a builder for the SDK level, or
     * leaves it null when none exist.
     */
    public pe3(View view, InsetsAnimationCallback insetsListener) {
        this.insetsListener = insetsListener;

        WeakHashMap tagMap = TagStore.tagMap;
        WindowInsetsCompat insets = WindowInsetsHelper3.getRootInsets(view);
        WindowInsetsCompat converted = null;

        if (insets != null) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 30) {
                converted = new InsetsBuilderApi30(insets).build();
            } else if (sdk >= 29) {
                converted = new InsetsBuilderApi29(insets).build();
            } else {
                converted = new InsetsBuilderLegacy(insets).build();
            }
        }
        this.lastInsets = converted;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Before the first layout there is nothing to animate from, so the insets are only
        // recorded.
        if (!view.isLaidOut()) {
            this.lastInsets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, view);
            return InsetsAnimationSupport.forwardInsets(view, windowInsets);
        }

        WindowInsetsCompat newInsets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, view);
        InsetsImpl compatSet = newInsets.impl;

        // With no earlier insets, the root insets are tried. If those are also missing, this apply
        // becomes the baseline without animating.
        if (this.lastInsets == null) {
            WeakHashMap tagMap = TagStore.tagMap;
            this.lastInsets = WindowInsetsHelper3.getRootInsets(view);
        }

        if (this.lastInsets == null) {
            this.lastInsets = newInsets;
            return InsetsAnimationSupport.forwardInsets(view, windowInsets);
        }

        InsetsAnimationCallback callback = InsetsAnimationSupport.getCallback(view);
        // Insets that a callback already received are forwarded without starting a second
        // animation.
        if (callback != null && Objects.equals(callback.lastInsets, windowInsets)) {
            return InsetsAnimationSupport.forwardInsets(view, windowInsets);
        }

        WindowInsetsCompat previous = this.lastInsets;

        // Collect every inset type whose value differs from the previous insets
        int changed = 0;
        // Checks the nine type bits 1, 2, 4, up to 256. If only type 8 differs, changed is 8.
        for (int type = 1; type <= 256; type <<= 1) {
            if (!compatSet.getInsets(type).equals(previous.impl.getInsets(type))) {
                changed |= type;
            }
        }

        if (changed == 0) {
            return InsetsAnimationSupport.forwardInsets(view, windowInsets);
        }

        WindowInsetsCompat startInsets = this.lastInsets;

        Interpolator interpolator;
        // When type 8 changed, a growing bottom inset picks the show curve and a shrinking one the
        // hide curve. Other changes use the default curve.
        if ((changed & 8) != 0) {
            if (compatSet.getInsets(8).bottom > startInsets.impl.getInsets(8).bottom) {
                interpolator = InsetsAnimationSupport.SHOW_INTERPOLATOR;
            } else {
                interpolator = InsetsAnimationSupport.HIDE_INTERPOLATOR;
            }
        } else {
            interpolator = InsetsAnimationSupport.DEFAULT_INTERPOLATOR;
        }

        // The fraction starts at 0, and the animator runs from 0 to 1 over the animation's 160 ms
        // duration.
        InsetsAnimation animation = new InsetsAnimation(changed, interpolator, 160L);
        animation.impl.setFraction(0.0F);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(animation.impl.getDurationMillis());
        Insets current = compatSet.getInsets(changed);
        Insets start = startInsets.impl.getInsets(changed);
        // The per-side minimum and maximum across all changed types. A bottom going from 0 to 700
        // gives a lower bottom of 0 and an upper bottom of 700.
        Insets lower = Insets.of(
                Math.min(current.left, start.left),
                Math.min(current.top, start.top),
                Math.min(current.right, start.right),
                Math.min(current.bottom, start.bottom));
        Insets upper = Insets.of(
                Math.max(current.left, start.left),
                Math.max(current.top, start.top),
                Math.max(current.right, start.right),
                Math.max(current.bottom, start.bottom));
        InsetsBounds insetsBounds = new InsetsBounds(lower, 7, upper);
        // Listeners are prepared with the target insets before the animator is built up and
        // started.
        InsetsAnimationSupport.dispatchPrepare(view, animation, windowInsets, false);

        // The update listener gets both the new and start insets plus the mask, so it can
        // interpolate between them; the cleanup listener receives the animation and view.
        animator.addUpdateListener(new InsetsUpdateListener(animation, newInsets, startInsets, changed, view));
        animator.addListener(new AnimationCleanupListener(animation, view, 2));
        // The animation, bounds and animator are handed to a starter that runs through
        // runOnPreDraw on this view.
        PreDrawRunner.runOnPreDraw(view, new AnimationStarter(view, animation, insetsBounds, animator, 2));
        // Updated right away, so the next apply compares against these target insets rather than
        // an in-between value.
        this.lastInsets = newInsets;
        return InsetsAnimationSupport.forwardInsets(view, windowInsets);
    }
}
