/*
 * Measures the text normally, then, when `actionInset` is nonzero, measures again with the width
 * reduced by the inset. The second pass keeps the height from the first pass and caps the lines at
 * the first pass's line count.
 */
package ai.brironex.ui.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

class UploadQueueCardTitle(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    /**
     * Captured when the view is built and restored at the start of each measure, because an
     * earlier pass may have lowered it.
     */
    private val defaultMaxLines: Int = maxLines

    var actionInset: Int = 0
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxLines != defaultMaxLines) setMaxLines(defaultMaxLines)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (actionInset == 0) return

        // Measure again with the width reduced by the action inset.
        val measuredHeight = measuredHeight
        var constrainedWidth = measuredWidth - actionInset
        // An inset wider than the text is clamped to a width of zero.
        if (constrainedWidth < 0) constrainedWidth = 0

        // For example, with a default of 3, a two-line first pass caps the narrower pass at 2
        // lines, and five lines are clamped to 3.
        val requiredLines = lineCount.coerceIn(1, defaultMaxLines)
        if (getMaxLines() != requiredLines) {
            setMaxLines(requiredLines)
        }
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(constrainedWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY),
        )
    }
}
