package ai.brironex

import ai.brironex.data.sync.NoteSyncService
import ai.brironex.startup.MMKVInitializer
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.DefaultNetworkCallback
import unnamed.NetworkMonitor
import unnamed.SecureStorage
import unnamed.noteRow
import unnamed.signIn

@RunWith(RobolectricTestRunner::class)
class AppStartJobsTest {
    private val app = RuntimeEnvironment.getApplication() as BrironexApp
    private val repository = app.noteRepository

    @Test
    fun welcomeNoteIsInTheDatabaseAfterTheFirstStartAndListedOnceThePhoneIsBound() {
        val note = runBlocking {
            withTimeout(10_000) {
                while (!MMKV.defaultMMKV().decodeBool("welcome_note_inserted", false)) delay(20)
            }
            app.database.noteDao().getAllNotes().single()
        }
        assertEquals(app.getString(R.string.welcome_note_title), note.title)
        assertEquals(listOf("sync"), note.restrictions)
        assertEquals(app.getString(R.string.welcome_note_content), runBlocking { repository.getNoteContent(note.noteId) })
        // The phone's notes from before binding go into the first bound account's workspace, whose list shows them.
        signIn("44")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(note.title, noteRow(main, note.noteId).currentItem!!.title)
    }

    @Test
    fun anAccountSavedBeforeTheAccountStoreOwnsTheOldWorkspaceAfterTheNextStart() {
        // An install from before the account store kept its account under plain keys, and no store; the next start moves it.
        SecureStorage.getMmkv().removeValueForKey("mobile_accounts_v1")
        SecureStorage.getMmkv().encode("auid", "71")
        SecureStorage.getMmkv().encode("access_token", "old-token")
        SecureStorage.mmkv = null // a new process
        MMKVInitializer().create(app)
        assertEquals("71", SecureStorage.getLegacyWorkspaceOwner())
        assertEquals(null, SecureStorage.getMmkv().decodeString("auid"))
    }

    @Test
    fun networkMonitorFollowsTheDefaultNetwork() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = shadowOf(manager).networkCallbacks.single { it is DefaultNetworkCallback }
        val network = manager.activeNetwork!!
        // The app's network watch (started at app start) must be listening before the network comes up.
        runBlocking {
            withTimeout(30_000) { while ((NetworkMonitor.online as MutableStateFlow).subscriptionCount.value == 0) delay(10) }
        }
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(network, internet)
        callback.onCapabilitiesChanged(network, internet)
        assertTrue(NetworkMonitor.online.value)
        // The network came up: once the sync endpoint had its time, the workspace's unsynced notes are scheduled.
        runBlocking {
            withTimeout(30_000) { while (NoteSyncService.getInstanceOrNull()?.noteDao !== app.database.noteDao()) delay(50) }
        }
        shadowOf(manager).setActiveNetworkInfo(null)
        callback.onLost(network)
        assertFalse(NetworkMonitor.online.value)
    }

    @Test
    fun notesAreListedNewestFirstWithoutTheTrash() = runBlocking {
        val first = repository.createNote("First", "a")
        val second = repository.createNote("Second", "b")
        val third = repository.createNote("Third", "c")
        repository.noteDao.markDeleted(second, System.currentTimeMillis())
        repository.saveNoteContent(first, "edited")
        repository.noteDao.updateLastOpened(first, System.currentTimeMillis() + 1_000)
        repository.setFlag(third, true)
        val listed = repository.toNoteItems(repository.noteDao.observeActiveNotes().first())
            .filter { it.noteId in setOf(first, second, third) }
        assertEquals(listOf(first, third), listed.map { it.noteId })
        assertEquals(listOf(false, true), listed.map { it.isFavorited && it.favoriteAt > 0 })
    }

    @Test
    fun titlesAreMadeUniqueWithTheSmallestFreeSuffix() = runBlocking {
        repository.createNote("Notes", "")
        repository.createNote("Notes-1", "")
        repository.createNote("Notes-3", "")
        assertEquals("Notes-2", repository.generateUniqueTitle("Notes", null))
        val renamed = repository.createNote("Other", "")
        repository.renameNote(renamed, "Notes")
        assertEquals("Notes-2", repository.getNoteItemById(renamed)!!.title)
    }
}
