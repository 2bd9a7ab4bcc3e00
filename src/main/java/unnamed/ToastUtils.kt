/*
 * Shows centered popup notices with an optional icon and action button over an Activity window,
 * and can dismiss them after a delay. The shared state is at most one tracked plain toast and its
 * pending dismissal job, both used on the main dispatcher. A plain toast cancels the previous
 * timer and dismisses the previous plain toast. Toasts with an action button are never tracked, so
 * they neither replace nor get replaced. showTimedToast relies on showToast having just stored the
 * new toast in currentToast before it starts the timer that dismisses it.
 */
package unnamed

import ai.brironex.R

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ToastUtils {
    /**
     * Holds the dismissal coroutine for the current plain toast; it is cancelled whenever a new
     * plain toast is shown.
     */
    private var toastJob: Job? = null
    /**
     * Never cancelled itself; only the individual dismissal jobs launched in it are.
     */
    private val toastScope = CoroutineScope(Dispatchers.Main)
    /**
     * Only toasts without an action are stored here.
     */
    @JvmField
    var currentToast: PopupWindow? = null

    /**
     * Displays a custom popup toast in the center of the specified anchor view,
     * optionally with an action button.
     * @param activity The current Activity to derive the window token from.
     * @param type The toast type that selects the icon, or null for no icon.
     * @param message The text to display inside the toast.
     * @param anchorView The view to show the toast over; defaults to the Activity's content view.
     * @param onAction Click handler for the action button; a toast with an action is not tracked for auto-dismissal.
     * @return The shown [PopupWindow], or null when it cannot be shown safely.
     */
    fun showToast(
        activity: Activity,
        type: NoticeType?,
        message: String,
        anchorView: View? = null,
        onAction: (() -> Unit)? = null
    ): PopupWindow? {
        // Action toasts skip this reset, so an earlier plain toast and its timer stay alive.
        if (onAction == null) {
            // 1. Cancel any previous delayed dismissal and toast window.
            toastJob?.cancel()
            toastJob = null
            currentToast?.dismiss()
            currentToast = null
        }

        // Falls back to the Activity's content view when no anchor is given.
        val anchor = anchorView
            ?: activity.window?.decorView?.findViewById<View>(android.R.id.content)
        // Any of these conditions means there is no usable window token, so nothing is shown and
        // null is returned before any view is inflated.
        if (
            activity.isFinishing ||
            activity.isDestroyed ||
            anchor == null ||
            !anchor.isAttachedToWindow ||
            anchor.windowToken == null
        ) {
            Logger.w("Skip custom toast because Activity window is unavailable")
            return null
        }

        // 2. Create custom toast view.
        val layoutInflater = LayoutInflater.from(activity)
        // Inflated with a null parent, so the root's layout params from XML are not applied; the
        // PopupWindow's WRAP_CONTENT size is used instead.
        val layout = layoutInflater.inflate(R.layout.notice_toast, null)

        // 3. Find views inside the layout.
        val ivIcon: ImageView = layout.findViewById<ImageView>(R.id.toast_icon)!!
        val tvMessage: TextView = layout.findViewById<TextView>(R.id.toast_message)!!
        // The action button is made visible only here; without an action it keeps the layout's
        // default visibility.
        if (onAction != null) {
            val btnAction: Button = layout.findViewById<Button>(R.id.toast_action)!!
            btnAction.visibility = View.VISIBLE
            btnAction.setOnClickListener { onAction() }
        }

        // 4. Set icon based on toast type.
        val iconResId = when (type) {
            // A null type means no icon, which also removes the message's start margin below.
            null -> null
            NoticeType.ERROR -> R.drawable.ic_notice_error
            NoticeType.WARNING -> R.drawable.ic_notice_warning
            NoticeType.SUCCESS -> R.drawable.ic_notice_success
        }
        if (iconResId == null) {
            ivIcon.visibility = View.GONE
            // Align text start when no icon is present
            val layoutParams = tvMessage.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = 0
            tvMessage.layoutParams = layoutParams
        } else {
            ivIcon.setImageResource(iconResId)
        }

        // 5. Set message text.
        tvMessage.text = message

        // 6. Create PopupWindow with desired width/height.
        val popupWindow = PopupWindow(
            layout,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            /* focusable = */ false
        ).apply {
            // A plain toast takes no touches, so input passes to the window below; an action toast
            // must be touchable for its button to receive clicks.
            isOutsideTouchable = onAction == null
            isTouchable = onAction != null
            elevation = 8f
        }
        if (onAction == null) {
            // Tracked before showing, so the catch blocks below have to undo this if showing
            // fails.
            currentToast = popupWindow
        }

        // 7. Measure the layout so we can size the PopupWindow correctly.
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )

        // 8. Show the popup in the center of the anchor view using its window token.
        return try {
            popupWindow.showAtLocation(
                anchor,
                /* gravity = */ Gravity.CENTER,
                /* xOff    = */ 0,
                /* yOff    = */ 0,
            )
            popupWindow
        } catch (error: WindowManager.BadTokenException) {
            // Cleared only if the tracked toast is still this one, so the failed popup is not left
            // as currentToast.
            if (currentToast === popupWindow) {
                currentToast = null
            }
            Logger.w(error, "Skip custom toast because Activity window became unavailable")
            null
        } catch (error: IllegalStateException) {
            if (currentToast === popupWindow) {
                currentToast = null
            }
            Logger.w(error, "Skip custom toast because PopupWindow cannot be shown")
            null
        }
    }

    /**
     * Shows a toast for a custom duration and dismisses it after [durationMs] milliseconds.
     * @param activity The current Activity to derive the window token from.
     * @param type The toast type that selects the icon, or null for no icon.
     * @param message The text to display inside the toast.
     * @param durationMs How long the toast stays visible, in milliseconds.
     */
    @JvmStatic
    fun showTimedToast(
        activity: Activity,
        type: NoticeType?,
        message: String,
        durationMs: Long
    ) {
        // Show toast and bail if it cannot be created
        if (showToast(activity, type, message) == null) return

        // Launch a new coroutine to dismiss after durationMs
        toastJob = toastScope.launch {
            // Dismisses whatever currentToast holds when the delay ends; because a newer plain
            // toast cancels this job first, that is the toast shown here. A duration of zero or
            // less makes delay return at once.
            delay(durationMs)
            currentToast?.dismiss()
            currentToast = null
        }
    }

    /**
     * Shows an error toast (icon + message),
     * which is automatically dismissed after 3000 ms.
     *
     * @param message The message to show inside the toast.
     */
    @JvmStatic
    fun showErrorToast(
        activity: Activity,
        message: String
    ) {
        // Fixed duration for errors, longer than the success and default warning durations.
        showTimedToast(activity, NoticeType.ERROR, message, 3000L)
    }

    /**
     * Shows a success toast (icon + message),
     * which is automatically dismissed after 2000 ms.
     *
     * @param message The message to show inside the toast.
     */
    @JvmStatic
    fun showSuccessToast(
        activity: Activity,
        message: String
    ) {
        showTimedToast(activity, NoticeType.SUCCESS, message, 2000L)
    }

    /**
     * Shows a warning toast (icon + message) for the specified duration.
     *
     * @param message The message to show inside the toast.
     */
    @JvmStatic
    fun showWarningToastFor(
        activity: Activity,
        message: String,
        durationMs: Long
    ) {
        // Caller chooses the duration; showDefaultWarningToast passes a fixed value through this
        // same path.
        showTimedToast(activity, NoticeType.WARNING, message, durationMs)
    }

    /**
     * Shows a warning toast (icon + message),
     * which is automatically dismissed after 2500 ms.
     *
     * @param message The message to show inside the toast.
     */
    fun showDefaultWarningToast(
        activity: Activity,
        message: String
    ) {
        showWarningToastFor(activity, message, 2500L)
    }
}
