/*
 * Runs once the view that posted it is laid out. Kind 4 (the bottom bar, posted from
 * onViewCreated) shows or hides the bar for the state it starts in; the other kinds belong to
 * library copies that stay out of the build.
 */
package unnamed

import ai.brironex.ui.main.BottomBarFragment

class PostLayoutRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 4) (target as BottomBarFragment).updateVisibility()
    }
}
