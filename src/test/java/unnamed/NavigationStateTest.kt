package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The main screen's page stacks: each destination keeps its own, the top one is on screen, the queue is the list. */
class NavigationStateTest {
    @Test
    fun eachDestinationKeepsItsOwnStackOfPages() {
        val navigation = NavigationState("auid-1")
        assertEquals(NavigationDestination.KNOWLEDGE, navigation.currentDestination)
        assertEquals(NavigationDestination.entries.toSet(), navigation.pages.keys)
        assertTrue(!navigation.isAtRoot() && navigation.isNavigationVisible())
        assertNull(navigation.currentTag())
        // The upload queue on top: the note list is the screen's root.
        navigation.pages.getValue(navigation.currentDestination).add(NavigationState.UPLOAD_QUEUE)
        assertTrue(navigation.isAtRoot() && navigation.isNavigationVisible())

        navigation.pages.getValue(navigation.currentDestination).add("page:a")
        navigation.pages.getValue(navigation.currentDestination).add("page:b")
        assertEquals("page:b", navigation.currentTag())
        assertTrue(navigation.isDetailShown())
        assertFalse(navigation.isExpanded())

        navigation.select(NavigationDestination.WORKSPACE)
        assertTrue(!navigation.isAtRoot() && navigation.isNavigationVisible())
        navigation.select(NavigationDestination.KNOWLEDGE)
        assertEquals("page:b", navigation.currentRoute())
    }
}
