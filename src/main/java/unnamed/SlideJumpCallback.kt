/*
 * The answer of the presentation reader's window.brironexGoToSlide(n) === true: when the reader
 * could not go to the slide, the user is told the position was not found (PageOverlayView.showToast).
 */
package unnamed

import android.webkit.ValueCallback

class SlideJumpCallback(private val overlay: PageOverlayView, @Suppress("UNUSED_PARAMETER") kind: Int) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        if (value != "true") overlay.showToast()
    }
}
