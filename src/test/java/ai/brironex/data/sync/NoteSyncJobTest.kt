package ai.brironex.data.sync

import ai.brironex.data.db.BrironexDatabase
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.NoteType
import ai.brironex.data.sync.failure.SyncFailure
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.room.Room
import com.tencent.mmkv.MMKV
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.SyncServer
import unnamed.AccountRecord
import unnamed.AccountScope
import unnamed.ApiClients
import unnamed.AuthRequestContext
import unnamed.NoteFileUtils
import unnamed.SecureStorage
import unnamed.TokenManager

/** Jobs 10 and 22-24 (upload side): a note goes through NoteSyncService to the sync stand-in and back. */
@RunWith(RobolectricTestRunner::class)
class NoteSyncJobTest {
    private val server = SyncServer.shared()
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, BrironexDatabase::class.java).build()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Before
    fun bindThePhoneOnAValidatedNetwork() {
        // What MMKVInitializer does at app start (not in the build yet): open the secure store.
        MMKV.initialize(app)
        SecureStorage.mmkv = MMKV.mmkvWithID("brironex_secure", MMKV.SINGLE_PROCESS_MODE, null)
        SecureStorage.getMmkv().encode("app_id", "app-1")
        SecureStorage.getMmkv().encode("app_key", "key-1")
        SecureStorage.getLegacyStore().saveAccount(AccountRecord("42", "token-42", "refresh-42", """{"auid":42}"""), true)
        // The account store is open since app start (MMKVInitializer), so the vault learns of it.
        SecureStorage.getConfig().setLocalAccount("42", AccountScope.GLOBAL) {}
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        server.accept()
    }

    @After
    fun stop() {
        scope.cancel()
        db.close()
    }

    private fun syncAndAwait(note: NoteEntity): SyncEvent = runBlocking {
        db.noteDao().insertNote(note)
        val service = NoteSyncService.getInstance(app, db.noteDao(), scope)
        val event = async(start = CoroutineStart.UNDISPATCHED) { service.syncEvent.first { it !is SyncEvent.AuthorizationRequired } }
        service.syncNote(note.noteId)
        withTimeout(20_000) { event.await() }
    }

    @Test
    fun rowSyncUploadsTheTextNoteAndTheServerReportsItUploaded() = runBlocking {
        val note = NoteEntity(relativePath = "notes/n1", absolutePath = "", noteType = NoteType.NormalNote.value, title = "Shopping")
        NoteFileUtils.getNoteFile(app, note.noteId).writeText("milk, eggs")

        assertEquals(SyncEvent.Success(note.noteId), syncAndAwait(note))
        val stored = server.upload(note.noteId)
        assertEquals("text", stored.fields["content_type"])
        assertEquals("Shopping", stored.fields["title"])
        assertEquals("milk, eggs", stored.fields["note_content"])
        assertEquals(note.modifiedDate, db.noteDao().getNoteById(note.noteId)!!.syncDate)
        assertTrue(db.noteDao().getDirtyNotes().isEmpty())
        val api = ApiClients.lazyDependency5.getValue(ApiClients.endpoints.first().url)
        val receipt = api.uploadStatus(note.noteId, AuthRequestContext(TokenManager.loadCredentials()!!))
        assertEquals("uploaded", receipt.status)
    }

    @Test
    fun capturedFileIsUploadedAsAFilePartWithItsBytes() {
        val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val note = NoteEntity(relativePath = "notes/p1", absolutePath = photo.path, noteType = NoteType.File.value, noteSource = NoteSource.Image.value)

        assertEquals(SyncEvent.Success(note.noteId), syncAndAwait(note))
        val stored = server.upload(note.noteId)
        assertEquals("image", stored.fields["content_type"])
        assertEquals("photo.jpg", stored.fileName)
        assertArrayEquals(photo.readBytes(), stored.fileBytes)
    }

    @Test
    fun refusedUploadStopsAndBlocksThatVersionOfTheNote() = runBlocking {
        server.refuse(404, null)
        val note = NoteEntity(relativePath = "notes/n2", absolutePath = "", noteType = NoteType.NormalNote.value)

        // 404 is not retryable: the failure policy stops at the first attempt.
        assertEquals(SyncEvent.Failed(note.noteId, SyncFailure.Remote(httpCode = 404).toString()), syncAndAwait(note))
        assertEquals(note.modifiedDate, db.noteDao().getNoteById(note.noteId)!!.syncBlockedModifiedDate)
        assertTrue(db.noteDao().getDirtyNotes().isEmpty())
    }
}
