package unnamed

import ai.brironex.BrironexApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's workspace follows the account: InstanceCache's sessions, one per SyncSettings. */
@RunWith(RobolectricTestRunner::class)
class WorkspaceSessionTest {
    private val app = RuntimeEnvironment.getApplication() as BrironexApp

    @Test
    fun eachAccountThatOwnsNoLegacyDataWorksInADatabaseOfItsOwn() = runBlocking {
        signIn("43", AccountScope.GLOBAL)
        val first = WorkspaceGraph.appGraph(app)
        assertFalse(first.settings.legacyPaths)
        assertTrue(first.settings.workspaceKey.matches(Regex("[a-f0-9]{64}")))
        val note = first.noteRepository().createNote("Only in 43", "a")

        signIn("44", AccountScope.GLOBAL)
        val second = WorkspaceGraph.appGraph(app)
        assertNotEquals(first.database().openHelper.writableDatabase.path, second.database().openHelper.writableDatabase.path)
        assertFalse(note in second.noteRepository().noteDao.getAllNotes().map { it.noteId })

        signIn("43", AccountScope.GLOBAL)
        assertSame(first, InstanceCache.get(app))
    }

    @Test
    fun theLegacyOwnerKeepsTheAppsFilesOnlyInTheGlobalScope() {
        SecureStorage.getMmkv().encode("legacy_workspace_owner_v1", "42")
        signIn("42", AccountScope.GLOBAL)
        val owner = InstanceCache.defaultRequest()
        assertTrue(owner.legacyPaths)
        assertEquals(app.filesDir, WorkspaceGraph.appGraph(app).directory)

        signIn("42", AccountScope.CN)
        assertFalse(InstanceCache.defaultRequest().legacyPaths)
        assertNotEquals(owner.workspaceKey, InstanceCache.defaultRequest().workspaceKey)
    }
}
