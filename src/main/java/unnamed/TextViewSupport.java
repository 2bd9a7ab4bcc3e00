/*
 * A bottom-bar button's own detach step (AttachStateListener kind 0): its press scale animation
 * (the state list animator BottomBarFragment gives it) jumps to its end, so a button detached
 * while pressed comes back at its normal size. Written from its caller.
 */
package unnamed;

import android.animation.StateListAnimator;
import android.view.View;

public final class TextViewSupport {
    private TextViewSupport() {
    }

    public static void onDetached(View view) {
        StateListAnimator animator = view.getStateListAnimator();
        if (animator != null) {
            animator.jumpToCurrentState();
        }
    }
}
