/*
 * Keeps a view visually in place while the keyboard inset animates. onPrepare records the view's
 * screen Y before layout changes, and onStart measures how far layout moved it and translates it
 * back by that amount. onProgress then eases that offset to zero as the IME animation runs, and
 * onEnd clears it. The order matters, because onStart depends on the Y captured in onPrepare.
 */
package unnamed;

import androidx.core.view.WindowInsetsCompat;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

public final class TranslationInsetsCallback extends InsetsAnimationCallback {

    public final View view;

    /**
     * Reused buffer for getLocationOnScreen; index 1 holds the Y coordinate.
     */
    public final int[] locationBuffer = new int[2];

    public int initialY;

    public int currentTranslation;

    public TranslationInsetsCallback(@NonNull View view) {
        super(0);
        this.view = view;
    }

    @Override
    public final void onEnd() {
        // Clears any leftover offset once the animation ends.
        view.setTranslationY(0);
    }

    @Override
    public final void onPrepare() {
        view.getLocationOnScreen(locationBuffer);
        initialY = locationBuffer[1];
    }

    @Override
    @NonNull
    public final WindowInsetsCompat onProgress(
            @NonNull WindowInsetsCompat insets, @NonNull List runningAnimationList) {
        // Only the first running animation that includes the IME type drives the translation;
        // others are ignored.
        for (InsetsAnimation runningAnimation : (List<InsetsAnimation>) runningAnimationList) {
            // 8 is the IME inset type.
            if ((runningAnimation.impl.getTypeMask() & 8) != 0) {
                // Moves linearly from the starting offset to zero. A starting offset of 300 gives
                // 300 at fraction 0, 150 at 0.5 and 0 at 1.
                float translation =
                        Interpolation.lerp(currentTranslation, 0, runningAnimation.impl.getInterpolatedFraction());
                view.setTranslationY(translation);
                break;
            }
        }
        return insets;
    }

    @Override
    @NonNull
    public final InsetsBounds onStart(@NonNull InsetsBounds bounds) {
        view.getLocationOnScreen(locationBuffer);
        int currentY = locationBuffer[1];
        // If the view was at Y 1200 before layout and is at 900 now, the offset is 300, which puts
        // it back at 1200 on screen.
        currentTranslation = initialY - currentY;
        view.setTranslationY(currentTranslation);
        return bounds;
    }
}
