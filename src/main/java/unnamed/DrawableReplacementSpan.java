/*
 * Draws a span of text either as an inline drawable or as vertically centered, optionally
 * underlined text. getSize reserves the width and, for a drawable, sets font metrics so the line
 * is tall enough to hold it. draw then finds the available width from the owning TextView or the
 * canvas, hands the width and text size to the InlineDrawable, and paints either the image aligned
 * to the line bottom or the text itself.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

public final class DrawableReplacementSpan extends ReplacementSpan {
    public final LayoutState style;
    public final InlineDrawable drawable;
    public final boolean underlined;

    public DrawableReplacementSpan(LayoutState style, InlineDrawable drawable, boolean underlined) {
        this.style = style;
        this.drawable = drawable;
        this.underlined = underlined;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int itemWidth;
        // Width comes from the TextView referenced by an AutoTextWatcher span, minus its
        // horizontal padding; plain text, or Spanned text without such a span, falls back to the
        // full canvas width.
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            RecyclerViewHeightHelper[] rvHeightHelpers = (RecyclerViewHeightHelper[]) spanned.getSpans(0, spanned.length(), RecyclerViewHeightHelper.class);
            TextView textView = null;
            if (rvHeightHelpers != null && rvHeightHelpers.length > 0) {
                throw null;
            }
            AutoTextWatcher[] spans = (AutoTextWatcher[]) spanned.getSpans(0, spanned.length(), AutoTextWatcher.class);
            if (spans != null && spans.length > 0) {
                textView = (TextView) spans[0].textViewRef.get();
            }
            if (textView != null) {
                itemWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            } else {
                itemWidth = canvas.getWidth();
            }
        } else {
            itemWidth = canvas.getWidth();
        }
        float textSize = paint.getTextSize();
        InlineDrawable inlineDrawable = this.drawable;
        // The drawable's size depends on the available width and text size, so both are stored
        // before updateBounds runs; bounds are recomputed only while sizeDirty is set.
        inlineDrawable.canvasWidth = itemWidth;
        inlineDrawable.textSize = textSize;
        if (inlineDrawable.sizeDirty) {
            inlineDrawable.updateBounds();
        }
        if (inlineDrawable.hasImage()) {
            // Translating by bottom minus bounds.bottom puts the image's bottom edge on the line
            // bottom; e.g. with bottom 60 and image height 40, drawing starts at y 20.
            int translate = bottom - inlineDrawable.getBounds().bottom;
            // The canvas state is restored on both the normal and the throwing path, so the
            // translation never carries over to later drawing.
            int save = canvas.save();
            try {
                canvas.translate((float) x, (float) translate);
                inlineDrawable.draw(canvas);
                canvas.restoreToCount(save);
                return;
            } catch (Throwable error) {
                canvas.restoreToCount(save);
                throw error;
            }
        }
        // Vertically center the text between top and bottom
        float center = (float) ((bottom - top) / 2 + top);
        float descent = paint.descent();
        // Offsetting the midpoint by half of ascent plus descent centers the glyphs; e.g. top 0,
        // bottom 40, ascent -30 and descent 10 give center 20 and baseline (int)(20 - (-10 + 0.5))
        // = 29.
        float baseline = (float) ((int) (center - ((paint.ascent() + descent) / 2.0f + 0.5f)));
        // Underlined text also takes the link color when the paint is a TextPaint; this changes
        // the paint object that was passed in.
        if (this.underlined) {
            this.style.getClass();
            paint.setUnderlineText(true);
            if (paint instanceof TextPaint) {
                TextPaint tp = (TextPaint) paint;
                paint.setColor(tp.linkColor);
            }
        }
        canvas.drawText(text, start, end, x, baseline, paint);
    }

    @Override
    public final int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        InlineDrawable inlineDrawable = this.drawable;
        if (inlineDrawable.hasImage()) {
            Rect bounds = inlineDrawable.getBounds();
            if (fontMetricsInt != null) {
                // Ascent is set to minus the image height with zero descent, so the line grows to
                // hold the whole image above the baseline.
                int ascent = -bounds.bottom;
                fontMetricsInt.ascent = ascent;
                fontMetricsInt.descent = 0;
                fontMetricsInt.top = ascent;
                fontMetricsInt.bottom = 0;
            }
            // The reserved width is the drawable's right edge.
            return bounds.right;
        }
        if (this.underlined) {
            this.style.getClass();
            paint.setUnderlineText(true);
            if (paint instanceof TextPaint) {
                TextPaint tp = (TextPaint) paint;
                paint.setColor(tp.linkColor);
            }
        }
        // Adding 0.5 before truncation rounds to the nearest pixel; e.g. a measured width of 12.6
        // becomes 13.
        float measureText = paint.measureText(charSequence, start, end) + 0.5f;
        return (int) measureText;
    }
}
