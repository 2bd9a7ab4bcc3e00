/*
 * Shows a bitmap fitted inside the view with a crop polygon over it and one handle view for each
 * polygon corner. On every size change fitBitmapToBounds computes imageRect and then calls
 * updateHandles, which maps each relative corner point into imageRect and moves its handle there.
 * onDraw paints the bitmap, shades the area outside the polygon and strokes the polygon outline.
 * The bitmap and polygon fields are public, so after changing the bitmap fitBitmapToBounds must
 * run again, and after changing the polygon updateHandles must run.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class CropOverlayView extends FrameLayout {
    public final Paint bitmapPaint;
    public Bitmap bitmap;
    public final int accentColor;
    public final Paint overlayPaint;
    public final Path overlayPath;
    public final Path polygonPath;
    public final RectF imageRect;
    public final int handleSize;
    public final float density;
    /**
     * Handle views in corner order: index i matches entry i of polygon.points.
     */
    public final ArrayList handleViews;
    public OnMoveListener onMove;
    public final float handleRadius;
    /**
     * Corner coordinates are fractions of imageRect: x 0 maps to its left edge and 1 to its right
     * edge, and y works the same way.
     */
    public Polygon polygon;
    public final int touchSlop;

    public CropOverlayView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        this.density = density;
        // The handle radius also serves as the margin kept on every side of the fitted bitmap.
        this.handleRadius = 14.0f * density;
        this.handleSize = MathUtils2.round(density * 36.0f);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.accentColor = ColorResolver.getColor(context, 2131034158);
        // Flag 2 is Paint.FILTER_BITMAP_FLAG, for smoother scaling of the bitmap; flag 1 below is
        // ANTI_ALIAS_FLAG.
        this.bitmapPaint = new Paint(2);
        this.overlayPaint = new Paint(1);
        this.imageRect = new RectF();
        this.polygonPath = new Path();
        this.overlayPath = new Path();
        // Four handles are created; each takes its content description from one of these string
        // resources, and its list position gives its corner index.
        List<Integer> handleIds = ArrayUtils.asList(new Integer[]{2131755534, 2131755535, 2131755515, 2131755514});
        ArrayList views = new ArrayList(CollectionUtils.collectionSizeOrDefault(handleIds));
        int i = 0;
        for (int handleNameRes : handleIds) {
            int next = i + 1;
            if (i >= 0) {
                CropHandleView cropHandleView = new CropHandleView(this, i);
                cropHandleView.setContentDescription(context.getString(handleNameRes));
                // Gravity 48 is Gravity.TOP; handles are placed only through translation in
                // updateHandles.
                addView(cropHandleView, new FrameLayout.LayoutParams(this.handleSize, this.handleSize, 48));
                views.add(cropHandleView);
                i = next;
            } else {
                ArrayUtils.throwIndexOverflow();
                throw null;
            }
        }
        this.handleViews = views;
        setWillNotDraw(false);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the container itself is skipped while its
        // described handle children stay reachable.
        setImportantForAccessibility(2);
    }

    public final void fitBitmapToBounds() {
        Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            this.imageRect.setEmpty();
        } else if (((float) getWidth()) <= this.handleRadius * 2.0f || ((float) getHeight()) <= this.handleRadius * 2.0f) {
            this.imageRect.setEmpty();
        } else {
            RectF rectF = this.imageRect;
            float margin = this.handleRadius;
            // Example: view 1000x800, margin 14, bitmap 2000x1000 gives scale min(972/2000,
            // 772/1000) = 0.486, half sizes 486 and 243, and a centered rect (14, 157, 986, 643).
            float scale = Math.min((((float) getWidth()) - (2.0f * margin)) / ((float) bitmap.getWidth()), (((float) getHeight()) - (margin * 2.0f)) / ((float) bitmap.getHeight()));
            float scaledWidth = (((float) bitmap.getWidth()) * scale) / 2.0f;
            float scaledHeight = (((float) bitmap.getHeight()) * scale) / 2.0f;
            rectF.set((((float) getWidth()) / 2.0f) - scaledWidth, (((float) getHeight()) / 2.0f) - scaledHeight, (((float) getWidth()) / 2.0f) + scaledWidth, (((float) getHeight()) / 2.0f) + scaledHeight);
        }
        updateHandles(this.polygon);
    }

    public final void updateHandles(Polygon polygon) {
        this.polygon = polygon;
        int i = 0;
        for (Object obj : this.handleViews) {
            int next = i + 1;
            if (i >= 0) {
                CropHandleView cropHandleView = (CropHandleView) obj;
                PagePhotoPoint point = null;
                // A missing polygon or points list leaves point null, which hides the handle; a
                // points list with fewer than four entries makes get throw.
                if (!(polygon == null || polygon.points == null)) {
                    point = (PagePhotoPoint) polygon.points.get(i);
                }
                // 8 is View.GONE and 0 is View.VISIBLE; handles are also hidden while imageRect is
                // empty.
                cropHandleView.setVisibility((point == null || this.imageRect.isEmpty()) ? 8 : 0);
                if (point != null) {
                    // Center the handle on the point.
                    float halfHandle = this.handleSize / 2.0f;
                    // Example: with imageRect left 14, width 972 and point.x 0.5, the handle
                    // center lands at 500, so translationX is 500 minus half the handle size.
                    cropHandleView.setTranslationX(this.imageRect.left + (this.imageRect.width() * point.x) - halfHandle);
                    cropHandleView.setTranslationY(this.imageRect.top + (this.imageRect.height() * point.y) - halfHandle);
                }
                i = next;
            } else {
                ArrayUtils.throwIndexOverflow();
                throw null;
            }
        }
        // Redraws so that onDraw picks up the polygon just stored.
        invalidate();
    }

    public final OnMoveListener getOnMove() {
        return this.onMove;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, this.imageRect, this.bitmapPaint);
            Polygon polygon = this.polygon;
            if (polygon != null && polygon.points != null) {
                List list = polygon.points;
                this.polygonPath.reset();
                int i = 0;
                for (Object obj : list) {
                    int next = i + 1;
                    if (i >= 0) {
                        PagePhotoPoint point = (PagePhotoPoint) obj;
                        float x = this.imageRect.left + (this.imageRect.width() * point.x);
                        float y = this.imageRect.top + (this.imageRect.height() * point.y);
                        // The first corner starts the path and each later corner adds an edge;
                        // close then joins the last corner back to the first.
                        if (i == 0) {
                            this.polygonPath.moveTo(x, y);
                        } else {
                            this.polygonPath.lineTo(x, y);
                        }
                        i = next;
                    } else {
                        ArrayUtils.throwIndexOverflow();
                        throw null;
                    }
                }
                this.polygonPath.close();
                // Even-odd fill shades the image outside the polygon.
                this.overlayPath.reset();
                this.overlayPath.setFillType(Path.FillType.EVEN_ODD);
                this.overlayPath.addRect(this.imageRect, Path.Direction.CW);
                this.overlayPath.addPath(this.polygonPath);
                this.overlayPaint.setStyle(Paint.Style.FILL);
                this.overlayPaint.setColor(-2062871768);
                canvas.drawPath(this.overlayPath, this.overlayPaint);
                // The same paint is switched to stroke style and draws the outline in opaque white
                // (-1), 2 dp wide by scaling with density.
                this.overlayPaint.setStyle(Paint.Style.STROKE);
                this.overlayPaint.setStrokeWidth(2.0f * this.density);
                this.overlayPaint.setColor(-1);
                canvas.drawPath(this.polygonPath, this.overlayPaint);
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change refits the bitmap, which in turn repositions the handles.
        fitBitmapToBounds();
    }

    public final void setOnMove(OnMoveListener onMoveListener) {
        this.onMove = onMoveListener;
    }
}
