/*
 * Animator listener with two behaviours, chosen by mode. Mode 0 tells an AnimationOwner that its
 * animation finished. Any other mode resets and refreshes a PdfView. Both cancel and end call f(0)
 * and then k(), and only end calls A() between them. Start and repeat only null-check the animator
 * through getClass().
 */
package unnamed;

import android.animation.Animator;

import androidx.pdf.view.PdfView;

public final class AnimatorCallback implements Animator.AnimatorListener {
    public final int mode;
    public final Object target;

    public AnimatorCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Mode 0 does nothing on cancel, so finishAnimation(false) is reached only through
        // onAnimationEnd. On Android a cancelled animator also reports end, so a cancelled PdfView
        // animation receives this sequence and then the end sequence.
        int mode = this.mode;
        animator.getClass();
        switch (mode) {
            case 0:
                break;
            default:
                PdfView pdfView = (PdfView) this.target;
                pdfView.f(0);
                pdfView.k();
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        int mode = this.mode;
        Object target = this.target;
        animator.getClass();
        switch (mode) {
            case 0:
                ((AnimationOwner) target).finishAnimation(false);
                return;
            default:
                PdfView pdfView = (PdfView) target;
                pdfView.f(0);
                pdfView.A();
                pdfView.k();
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        int mode = this.mode;
        animator.getClass();
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        int mode = this.mode;
        animator.getClass();
    }
}
