/*
 * Where the main screen stands: the destination shown and, per destination, the stack of page
 * fragment tags opened over its root (pages: one list for every destination). The screen is at
 * its root, with the navigation bar shown, while the current stack is empty; the top tag is the
 * page on screen. scopeAuid is the account the stacks belong to.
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

    fun isAtRoot(): Boolean = pages.getValue(currentDestination).isEmpty()

    /** The tag of the page on screen over the current destination's root, or null at the root. */
    fun currentTag(): String? = pages.getValue(currentDestination).lastOrNull()

    fun currentRoute(): String? = currentTag()

    fun isNavigationVisible(): Boolean = isAtRoot()

    fun isExpanded(): Boolean = isNavigationVisible()

    fun isDetailShown(): Boolean = !isAtRoot()
}
