/*
 * A page that handles the back key itself (DesktopPdfFragment: its back button). Written from
 * its implementer.
 */
package unnamed

interface BackPressHandler {
    fun onBackPressed()
}
