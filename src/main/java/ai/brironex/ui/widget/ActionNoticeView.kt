/*
 * Builds, in code, a horizontal notice bar with a message and a tappable action label, hidden
 * until showNotice is called. Each showNotice call replaces the text and click handler, shows the
 * bar and schedules it to hide after 5000 ms. A newer call cancels the pending hide, so the timer
 * restarts, and detaching from the window drops any pending hide.
 */
package ai.brironex.ui.widget

import ai.brironex.R
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import unnamed.ColorResolver
import androidx.core.widget.TextViewCompat

class ActionNoticeView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private val messageView = TextView(context)
    private val actionView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Sizes are in dp scaled by density, so 48 dp at density 2.0 gives 96 px.
        minimumHeight = (48f * resources.displayMetrics.density).toInt()
        setBackgroundResource(R.drawable.bg_toast)
        elevation = 8f * resources.displayMetrics.density
        // Starts hidden, and only showNotice makes it visible.
        visibility = GONE

        val horizontalPadding = (16f * resources.displayMetrics.density).toInt()

        messageView.apply {
            setTextColor(ColorResolver.getColor(context, R.color.text_inverse))
            TextViewCompat.setTextAppearance(this, R.style.TextAppearance_BrironexDesign_LabelMedium)
            // Set after the text appearance, so this typeface overrides the appearance's typeface.
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            includeFontPadding = false
            // A polite live region lets accessibility services announce the new message text.
            accessibilityLiveRegion = ACCESSIBILITY_LIVE_REGION_POLITE
            setPadding(
                horizontalPadding,
                (resources.displayMetrics.density * 12f).toInt(),
                (resources.displayMetrics.density * 12f).toInt(),
                (12f * resources.displayMetrics.density).toInt()
            )
        }

        actionView.apply {
            setTextColor(ColorResolver.getColor(context, R.color.primary_500))
            TextViewCompat.setTextAppearance(this, R.style.TextAppearance_BrironexDesign_LabelLarge)
            typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
            includeFontPadding = false
            gravity = Gravity.CENTER
            minHeight = (44f * resources.displayMetrics.density).toInt()
            setPadding(0, 0, horizontalPadding, 0)
            isClickable = true
            isFocusable = true
        }

        // Width 0 with weight 1 gives the message all space left after the action label, which
        // wraps its content.
        addView(
            messageView,
            LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1f
            )
        )
        addView(
            actionView,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * Initialised after the init block, which is safe because it is only used after construction.
     */
    private val hideRunnable = Runnable {
        visibility = GONE
    }

    fun showNotice(text: String, actionText: String, onActionClick: () -> Unit) {
        // Cancels the earlier hide, so a notice at 0 s followed by another at 3 s hides at 8 s.
        removeCallbacks(hideRunnable)
        messageView.text = text
        actionView.text = actionText
        actionView.setOnClickListener { onActionClick() }
        visibility = VISIBLE
        postDelayed(hideRunnable, 5000)
    }

    override fun onDetachedFromWindow() {
        // Keeps a pending hide from running once the view has left the window.
        removeCallbacks(hideRunnable)
        super.onDetachedFromWindow()
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
