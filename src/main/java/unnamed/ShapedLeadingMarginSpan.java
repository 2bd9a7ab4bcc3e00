/*
 * Leading margin span that reserves config.blockMarginWidth pixels on every line and draws a
 * marker in that margin on the span's first line: a filled oval for shape 0, a stroked oval for 1,
 * and a filled rectangle otherwise. The marker size comes from the margin width and the text line
 * height, and it is centred vertically on the text. The RectF, Rect and Paint come from
 * SharedDrawingObjects instead of per-instance allocation, so drawing reuses them.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public final class ShapedLeadingMarginSpan implements LeadingMarginSpan {
    public static final boolean isAffectedApi;

    public final SpanTheme config;
    public final int shape;

    public final RectF ovalBounds = SharedDrawingObjects.rectF;
    public final Rect rectBounds = SharedDrawingObjects.rect;
    public final Paint fillPaint = SharedDrawingObjects.paint;

    public ShapedLeadingMarginSpan(SpanTheme config, int shape) {
        this.config = config;
        this.shape = shape;
    }

    @Override
    public final void drawLeadingMargin(
            Canvas c,
            Paint p, int x, int dir,
            int top, int baseline, int bottom,
            CharSequence text, int start, int end,
            boolean first, Layout layout) {

        final Paint paint = fillPaint;

        // Draws only on the first line of the paragraph where the span starts, so wrapped lines
        // and later paragraphs get no marker.
        if (!first || !(text instanceof Spanned) ||
                ((Spanned) text).getSpanStart(this) != start) {
            return;
        }

        // Copies the text paint so the marker inherits its colour, then adjusts the stroke.
        paint.set(p);
        int localA = config.blockMarginWidth;
        paint.setColor(paint.getColor());
        if (config.bulletStrokeWidth != 0) paint.setStrokeWidth(config.bulletStrokeWidth);

        // Saving and restoring to this count undoes any canvas change even if drawing throws.
        int save = c.save();
        try {

            // h is half the smaller of margin width and line height, and cx centres it in the
            // margin. Example: margin 40 and line height 20 give h=10 and cx=15.
            int h = Math.min(localA, (int) (paint.descent() - paint.ascent() + 0.5f)) / 2;
            int cx = (localA - h) / 2;

            int left, right;

            // on API 24 and 25 the position is offset by the margin taken from the layout width
            if (isAffectedApi) {
                int marginStart = (dir >= 0 ? localA * shape - x : x - (layout.getWidth() - localA * shape));

                // min/max keep left below right when dir is −1.
                right = Math.max(x + (dir * cx), x + (dir * cx) + (dir * h)) + marginStart * dir;
                left = Math.min(x + (dir * cx), x + (dir * cx) + (dir * h)) + marginStart * dir;

            } else {
                // In RTL, x is the margin's right edge, so the code shifts to its left edge before
                // centring.
                if (dir <= 0) x -= localA;

                right = (left = x + cx) + h;
            }

            // (descent+ascent)/2 is the text's vertical centre relative to the baseline;
            // subtracting h/2 centres the marker on it.
            int top_ = baseline + (int) ((paint.descent() + paint.ascent()) / 2f + 0.5f);
            top_ -= h / 2;

            int bottom_ = top_ + h;

            if (shape == 0 || shape == 1) {
                ovalBounds.set(left, top_, right, bottom_);

                paint.setStyle(shape == 0 ? Paint.Style.FILL : Paint.Style.STROKE);
                c.drawOval(ovalBounds, paint);
            } else {
                rectBounds.set(left, top_, right, bottom_);

                paint.setStyle(Paint.Style.FILL);
                c.drawRect(rectBounds, paint);
            }
        }
        finally { c.restoreToCount(save); }
    }

    /**
     * The same width is reserved on every line, not only the first.
     */
    @Override public final int getLeadingMargin(boolean first) { return config.blockMarginWidth; }

    static {
        final int api = Build.VERSION.SDK_INT;
        isAffectedApi = 24 == api || 25 == api;
    }
}
