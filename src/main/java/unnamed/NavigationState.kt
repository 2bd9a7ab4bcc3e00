/*
 * Where the main screen stands: the destination shown and, per destination, the stack of page
 * fragment tags opened over its root page (pages: one list for every destination); the top tag
 * is the page on screen, the destination's root page ("root:<route>") while the stack is empty.
 * The screen is at its root (the note list, MainActivity's browsingRoot) while the upload queue's
 * native page is on top. scopeAuid is the account the stacks belong to.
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

    /** The native upload queue (MainActivity's "native:upload-queue" page, the note list) is on screen. */
    fun isAtRoot(): Boolean = currentTag() == "native:upload-queue"

    /** The tag of the page on screen over the current destination's root, or null at the root. */
    fun currentTag(): String? = pages.getValue(currentDestination).lastOrNull()

    fun currentRoute(): String? = currentTag()

    fun isNavigationVisible(): Boolean = isAtRoot()

    fun isExpanded(): Boolean = isNavigationVisible()

    fun isDetailShown(): Boolean = !isAtRoot()
}
