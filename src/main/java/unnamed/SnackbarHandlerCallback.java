/*
 * Handles show (what 0) and hide (what 1) messages for a transient bottom bar carried in
 * message.obj. Showing attaches the view to its target parent if needed, invisible, then animates
 * it in now or marks it for showing once laid out. Hiding either finishes at once or runs a fade
 * or a slide-out animation whose listener receives message.arg1. Unknown message codes return
 * false so they are not treated as handled.
 */
package unnamed;
import com.google.android.material.snackbar.BaseTransientBottomBar;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.snackbar.BaseTransientBottomBar$Behavior;

import java.util.List;

public final class SnackbarHandlerCallback implements Handler.Callback {
    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                TransientBar shownBar = (TransientBar) message.obj;
                Listener view = shownBar.view;
                // Attaching happens only once; a view that already has a parent goes straight to
                // the layout check.
                if (view.getParent() == null) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // Only layout params that accept a behavior get the swipe behavior, which is
                    // wired to the bar's callback and a listener built from the bar.
                    if (layoutParams instanceof BehaviorLayoutParams) {
                        BehaviorLayoutParams behaviorLayoutParams = (BehaviorLayoutParams) layoutParams;
                        BaseTransientBottomBar$Behavior behavior = new BaseTransientBottomBar$Behavior();
                        TaggedHolder taggedHolder = behavior.i;
                        taggedHolder.getClass();
                        taggedHolder.value = shownBar.callback;
                        behavior.b = new ViewerAdapter(shownBar, 5);
                        behaviorLayoutParams.setBehavior(behavior);
                        behaviorLayoutParams.insetOffsetX = 80;
                    }
                    ViewGroup viewGroup = shownBar.targetParent;
                    // The flag is true only for the duration of addView, so code reacting to the
                    // attach can tell it comes from here.
                    view.addingToParent = true;
                    viewGroup.addView(view);
                    view.addingToParent = false;
                    shownBar.updateMargins();
                    // INVISIBLE (4) keeps the view measured and laid out but unseen until showView
                    // runs.
                    view.setVisibility(4);
                }
                // A view not yet laid out has no size to animate from, so pendingShow is set
                // instead of showing now.
                if (view.isLaidOut()) {
                    shownBar.showView();
                    return true;
                }
                shownBar.pendingShow = true;
                return true;
            case 1:
                TransientBar hiddenBar = (TransientBar) message.obj;
                int arg1 = message.arg1;
                Listener hiddenView = hiddenBar.view;
                AccessibilityManager accessibilityManager = hiddenBar.accessibilityManager;
                if (accessibilityManager != null) {
                    // Feedback type 1 is spoken feedback; with such a service enabled, or when the
                    // list is unavailable, the bar is hidden immediately without animation.
                    List<AccessibilityServiceInfo> enabledAccessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(1);
                    if (enabledAccessibilityServiceList == null || !enabledAccessibilityServiceList.isEmpty()) {
                        hiddenBar.onHidden();
                        return true;
                    }
                }
                // Only a VISIBLE (0) view is animated out; otherwise onHidden runs directly.
                if (hiddenView.getVisibility() == 0) {
                    // Animation mode 1 fades alpha from 1 to 0; every other mode slides the view
                    // down.
                    if (hiddenView.getAnimationMode() == 1) {
                        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                        fadeAnimator.setInterpolator(hiddenBar.fadeInterpolator);
                        fadeAnimator.addUpdateListener(new AnimatorUpdateDispatcher(hiddenBar, 0));
                        fadeAnimator.setDuration(hiddenBar.fadeDuration);
                        fadeAnimator.addListener(new BarAnimatorListener(hiddenBar, arg1, 0));
                        fadeAnimator.start();
                        return true;
                    }
                    ValueAnimator valueAnimator = new ValueAnimator();
                    Listener animatedView = hiddenBar.view;
                    int height = animatedView.getHeight();
                    ViewGroup.LayoutParams animatedParams = animatedView.getLayoutParams();
                    if (animatedParams instanceof ViewGroup.MarginLayoutParams) {
                        // The bottom margin is added so the view moves fully out of sight, for
                        // example a height of 48 with a bottom margin of 16 slides from 0 to 64.
                        height += ((ViewGroup.MarginLayoutParams) animatedParams).bottomMargin;
                    }
                    valueAnimator.setIntValues(0, height);
                    valueAnimator.setInterpolator(hiddenBar.slideInterpolator);
                    valueAnimator.setDuration(hiddenBar.slideDuration);
                    valueAnimator.addListener(new BarAnimatorListener(hiddenBar, arg1, 2));
                    valueAnimator.addUpdateListener(new AnimatorUpdateDispatcher(hiddenBar, 3));
                    valueAnimator.start();
                    return true;
                }
                hiddenBar.onHidden();
                return true;
            default:
                return false;
        }
    }

}
