/*
 * View helpers of the main screen: the press animation of the bottom bar's buttons, and whether
 * the app's own start screen is on (a launcher start lays the simple splash over the main screen
 * only while it is off).
 */
package unnamed

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator

object AndroidUtils2 {
    @JvmField
    var isEnabled: Boolean = true

    // Scales both axes together. A press (isDown) takes 90 ms with deceleration, while release
    // takes 240 ms with an overshoot of tension 0.6 before settling at targetScale.
    @JvmStatic
    fun createScaleAnimator(view: View, targetScale: Float, isDown: Boolean): AnimatorSet {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, targetScale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, targetScale)
            )
            duration = if (isDown) 90L else 240L
            interpolator = if (isDown) DecelerateInterpolator() else OvershootInterpolator(0.6f)
        }
    }
}
