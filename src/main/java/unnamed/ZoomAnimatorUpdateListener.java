/*
 * Drives an animated zoom on a PdfView. On every animator frame it turns the animated Float into a
 * zoom level between fromZoom and toZoom and applies it at the position of the stored motion
 * event.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.MotionEvent;

import androidx.pdf.view.PdfView;

public final class ZoomAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final float fromZoom;
    public final MotionEvent motionEvent;
    public final PdfView pdfView;
    public final float toZoom;

    public ZoomAnimatorUpdateListener(float fromZoom, float toZoom, PdfView pdfView, MotionEvent motionEvent) {
        this.fromZoom = fromZoom;
        this.toZoom = toZoom;
        this.pdfView = pdfView;
        this.motionEvent = motionEvent;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue;
        valueAnimator.getClass();
        Object animatedValue = valueAnimator.getAnimatedValue();
        animatedValue.getClass();
        // The animator must produce Float values. A null or any other type fails here.
        floatValue = ((Float) animatedValue).floatValue();
        float to = this.toZoom;
        float from = this.fromZoom;
        // Passes toZoom, fromZoom, the animated value and fromZoom again to
        // FormatHelper.interpolate.
        float zoom = FormatHelper.interpolate(to, from, floatValue, from);
        PdfView pdfView = this.pdfView;
        MotionEvent motionEvent = this.motionEvent;
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // The same event is read on every frame, so the zoom point stays at the original touch
        // position for the whole animation.
        pdfView.zoomTo$pdf_viewer(zoom, x, y);
    }
}
