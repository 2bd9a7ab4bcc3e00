/*
 * Packs several PdfView actions into one no-argument callback chosen by mode: step the zoom in or
 * out, schedule a redraw, or read a field of the view.
 */
package unnamed;

import androidx.pdf.view.PdfView;

import java.util.Set;
import kotlin.Unit;

public final class PdfViewZoomAction implements NullaryFunction {

    public final int mode;

    public final PdfView pdfView;

    public PdfViewZoomAction(PdfView pdfView, int i) {
        mode = i;
        this.pdfView = pdfView;
    }

    @Override
    public final Object invoke() {
        float f;
        switch (mode) {
            case 0:
                // Zooms in by 25 percent but never past the maximum. For example, zoom 3.5 with a
                // maximum of 4 gives 4.375, which is clamped to 4.
                f = pdfView.getZoom() * 1.25f;
                float maxZoom = pdfView.getMaxZoom();
                if (f > maxZoom) {
                    f = maxZoom;
                }
                pdfView.setZoom(f);
                return Unit.INSTANCE;
            case 1:
                // Zooms out by the reciprocal factor 0.8, clamped at the minimum, so one step in
                // and one step out return to the start unless a clamp applied.
                f = pdfView.getZoom() * 0.8f;
                float minZoom = pdfView.getMinZoom();
                if (f < minZoom) {
                    f = minZoom;
                }
                pdfView.setZoom(f);
                return Unit.INSTANCE;
            case 2:
                // Modes 2, 6 and any unknown mode all return field V as a Boolean.
                return Boolean.valueOf(pdfView.V);
            case 3:
                Set ignored = PdfView.t1;
                // Only schedules a redraw. The static read above has no other effect here.
                pdfView.postInvalidate();
                return Unit.INSTANCE;
            case 4:
                return pdfView.T0;
            case 5:
                Set ignored2 = PdfView.t1;
                pdfView.postInvalidate();
                return Unit.INSTANCE;
            case 6:
                return Boolean.valueOf(pdfView.V);
            default:
                return Boolean.valueOf(pdfView.V);
        }
    }
}
