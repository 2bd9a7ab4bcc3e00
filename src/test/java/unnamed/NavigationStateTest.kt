package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The main screen's page stacks: each destination keeps its own, and the top one is on screen;
 * the note list (the upload queue's native page) is the root the list's actions need.
 */
class NavigationStateTest {
    @Test
    fun eachDestinationKeepsItsOwnStackOfPages() {
        val navigation = NavigationState("auid-1")
        assertEquals(NavigationDestination.KNOWLEDGE, navigation.currentDestination)
        assertEquals(NavigationDestination.entries.toSet(), navigation.pages.keys)
        assertFalse(navigation.isAtRoot())
        assertNull(navigation.currentTag())
        navigation.pages.getValue(navigation.currentDestination).add("native:upload-queue")
        assertTrue(navigation.isAtRoot() && navigation.isNavigationVisible())

        navigation.pages.getValue(navigation.currentDestination).add("page:a")
        navigation.pages.getValue(navigation.currentDestination).add("page:b")
        assertEquals("page:b", navigation.currentTag())
        assertTrue(navigation.isDetailShown())
        assertFalse(navigation.isExpanded())

        navigation.select(NavigationDestination.WORKSPACE)
        assertFalse(navigation.isAtRoot())
        navigation.select(NavigationDestination.KNOWLEDGE)
        assertEquals("page:b", navigation.currentRoute())
    }
}
