/*
 * Waits until the first page's bounds are known and non-empty and the PdfView has a nonzero size.
 * It then posts one PdfViewRunnable to the view, and the posted flag keeps it from posting again.
 */
package unnamed;

import android.graphics.RectF;
import android.util.SparseArray;
import android.view.View;

import androidx.pdf.view.PdfView;

public final class PdfViewBoundsListener implements BoundsCallback {

    public final PdfView view;
    public final PdfReaderFragment callback;

    public boolean posted;

    public PdfViewBoundsListener(PdfView view, PdfReaderFragment callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onPageBounds(SparseArray pageSizes) {
        if (!this.posted) {
            RectF rect = (RectF) pageSizes.get(0);
            if (rect != null && !rect.isEmpty()) {
                View view = this.view;
                // Returning without setting posted lets a later bounds callback retry once the
                // view has been laid out.
                if (view.getWidth() <= 0 || view.getHeight() <= 0) return;

                this.posted = true;
                view.post(new PdfViewRunnable(view, this, this.callback, 16));
            }
        }
    }
}
