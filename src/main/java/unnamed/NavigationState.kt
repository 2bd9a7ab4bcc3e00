/*
 * Where the main screen stands: the destination shown and, per destination, the stack of page
 * fragment tags opened over its root page (pages: one list for every destination); the top tag
 * is the page on screen, the destination's root page ("root:<route>") while the stack is empty.
 * The upload queue (MainActivity.returnToUploadQueue) stands on a stack as UPLOAD_QUEUE, a tag
 * with no fragment: with it on top the screen is at its root, the native note list with the
 * header (renderNavigation's browsingRoot). The navigation bar shows at a root page or at the
 * queue. scopeAuid is the account the stacks belong to.
 */
package unnamed

class NavigationState(var scopeAuid: String?) {
    val pages: Map<NavigationDestination, MutableList<String>> =
        NavigationDestination.entries.associateWith { mutableListOf<String>() }

    var currentDestination: NavigationDestination = NavigationDestination.KNOWLEDGE

    var coremioEnabled: Boolean = false

    fun select(destination: NavigationDestination) {
        currentDestination = destination
    }

    /** The note list is on screen: the upload queue is the top of the current stack. */
    fun isAtRoot(): Boolean = currentTag() == UPLOAD_QUEUE

    /** The tag of the page on screen over the current destination's root page, or null at that page. */
    fun currentTag(): String? = pages.getValue(currentDestination).lastOrNull()

    fun currentRoute(): String? = currentTag()

    fun isNavigationVisible(): Boolean = currentTag().let { it == null || it == UPLOAD_QUEUE }

    /**
     * The upload queue is open (the note list on screen): a capture from the navigation then shows
     * its count, and elsewhere the queue notice that leads there (MainActivity.showCaptureQueueNotice).
     */
    fun isExpanded(): Boolean = isAtRoot()

    fun isDetailShown(): Boolean = !isNavigationVisible()

    companion object {
        const val UPLOAD_QUEUE = "native:upload-queue"
    }
}
