/*
 * The outline of the main screen's desktop status panel (MainActivity.initDesktopStatusScrolling):
 * a pill as high as the panel, so its shadow and the frosted backdrop behind it follow the chip.
 */
package unnamed

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class PanelOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, view.height / 2f)
    }
}
