/*
 * Captures a bitmap, a tile's start offsets and size, and render parameters; when invoked with a
 * PdfPage it renders that tile into the bitmap through renderTile and returns the unit value.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.pdf.RenderParams;
import androidx.pdf.adapter.PdfPage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BitmapRenderTask implements Function1 {
    public final Bitmap bitmap;
    public final int startX;
    public final int startY;
    public final int width;
    public final int height;
    public final RenderParams renderParams;

    public BitmapRenderTask(Bitmap bitmap, int i, int i2, int i3, int i4, RenderParams renderParams) {
        this.bitmap = bitmap;
        this.startX = i;
        this.startY = i2;
        this.width = i3;
        this.height = i4;
        this.renderParams = renderParams;
    }

    @Override
    public final Object invoke(Object obj) {
        // Any argument other than a PdfPage fails here with ClassCastException.
        PdfPage pdfPage = (PdfPage) obj;
        pdfPage.renderTile(this.bitmap, this.startX, this.startY, this.width, this.height, this.renderParams);
        return Unit.INSTANCE;
    }
}
