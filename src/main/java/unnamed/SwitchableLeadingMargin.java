/*
 * Draws a paragraph decoration for a text layout, reading sizes from a LayoutState and drawing
 * through one shared Rect and Paint. Kind 0 reserves a leading margin and fills a translucent bar
 * in it. Other kinds reserve no margin and fill a translucent rule across the line's vertical
 * middle.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Leading margin span: kind 0 draws a vertical bar, any other kind a horizontal line.
 */
public final class SwitchableLeadingMargin implements LeadingMarginSpan {
    public final int kind;
    public final Rect rect;
    public final Paint paint;
    public final LayoutState layoutState;

    public SwitchableLeadingMargin(LayoutState layoutState, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                // Every instance points at the same static Rect and Paint. Each draw therefore
                // begins by copying the text paint into that Paint, overwriting what the previous
                // draw left.
                this.rect = SharedDrawObjects.RECT;
                this.paint = SharedDrawObjects.PAINT;
                this.layoutState = layoutState;
                return;
            default:
                this.rect = SharedDrawObjects.RECT;
                this.paint = SharedDrawObjects.PAINT;
                this.layoutState = layoutState;
                return;
        }
    }

    @Override
    public final void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        int kind = this.kind;
        LayoutState layoutState = this.layoutState;
        Paint paint2 = this.paint;
        Rect rect = this.rect;
        switch (kind) {
            case 0: {
                int barWidth = layoutState.barWidth;
                // The bar width falls back to a quarter of the margin, rounded, when barWidth is
                // 0; a margin of 40 gives 10.
                int width = barWidth == 0 ? (int) (layoutState.leadingMargin * 0.25f + 0.5f) : barWidth;
                paint2.set(paint);
                int color = AndroidUtils.withAlpha(paint2.getColor(), 25);
                paint2.setStyle(Paint.Style.FILL);
                paint2.setColor(color);
                int offset = dir * width;
                int left = x + offset;
                // The bar spans from one to two widths away from x in the text direction. With x
                // 0, dir 1 and width 10 it covers 10 to 20; with x 100 and dir -1 it covers 80 to
                // 90 after min and max.
                int right = offset + left;
                rect.set(Math.min(left, right), top, Math.max(left, right), bottom);
                canvas.drawRect(rect, paint2);
                return;
            }
            default: {
                int middle = ((bottom - top) / 2) + top;
                paint2.set(paint);
                paint2.setColor(AndroidUtils.withAlpha(paint2.getColor(), 25));
                paint2.setStyle(Paint.Style.FILL);
                int lineHeight = layoutState.lineHeight;
                // A negative lineHeight keeps the text paint's own stroke width.
                if (lineHeight >= 0) {
                    paint2.setStrokeWidth(lineHeight);
                }
                // Takes half the stroke width, rounding twice. A stroke of 3 rounds to 3, halves
                // to 1.5 and gives 2, so the rule is 4 pixels tall.
                int halfHeight = (int) ((((int) (paint2.getStrokeWidth() + 0.5f)) / 2.0f) + 0.5f);
                int right;
                // Left to right, the rule runs from x to the canvas's right edge; otherwise it
                // runs from one canvas width left of x up to x.
                if (dir > 0) {
                    right = canvas.getWidth();
                } else {
                    int left = x - canvas.getWidth();
                    right = x;
                    x = left;
                }
                rect.set(x, middle - halfHeight, right, middle + halfHeight);
                canvas.drawRect(rect, paint2);
                return;
            }
        }
    }

    @Override
    public final int getLeadingMargin(boolean first) {
        switch (kind) {
            case 0:
                return layoutState.leadingMargin;
            default:
                return 0;
        }
    }
}
