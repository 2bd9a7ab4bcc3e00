/*
 * Whether the main list's scrolling shows the desktop status chip (ScrollVisibilityListener):
 * the vertical distance scrolled in one direction, clamped to +-threshold pixels, and whether the
 * chip is shown.
 */
package unnamed

class DesktopScrollVisibility(@JvmField val threshold: Int) {
    @JvmField var offset = 0
    @JvmField var visible = true
}
