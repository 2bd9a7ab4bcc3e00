/*
 * The views of DesktopPdfFragment's status bar and panel, looked up once in onCreateView: the
 * title (WebMessageHandler sets the page's title on it), progress bar, message, action button,
 * status panel, root and menu (thumbs) button. Written from its callers.
 */
package unnamed

import android.view.View

class ToolbarViews {
    @JvmField var titleView: View? = null
    @JvmField var progressBar: View? = null
    @JvmField var messageView: View? = null
    @JvmField var actionButton: View? = null
    @JvmField var statusPanel: View? = null
    @JvmField var root: View? = null
    @JvmField var menuButton: View? = null
}
