package ai.brironex.data.sync

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteType
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.core.content.FileProvider
import ai.brironex.ui.editor.NoteEditorActivity
import ai.brironex.ui.scan.ScanQRCodeActivity
import android.net.Uri
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.AppApiServer
import stubs.server.SyncServer
import unnamed.chooseInTheCaptureMenu
import unnamed.chooseInTheHeaderMenu
import unnamed.MessageDialog
import unnamed.noteRow
import unnamed.NoteFileUtils
import unnamed.setNetwork
import unnamed.signIn
import unnamed.WorkspaceGraph
import unnamed.waitFor

/** Notes and captured, picked and shared files (upload side): a note goes through NoteSyncService to the sync stand-in and back. */
@RunWith(RobolectricTestRunner::class)
class NoteSyncJobTest {
    private val server = SyncServer.shared()
    private val app = RuntimeEnvironment.getApplication() as BrironexApp
    private val dao get() = WorkspaceGraph.appGraph(app).database().noteDao()

    @Before
    fun bindThePhoneOnAValidatedNetwork() {
        // The account store is open since app start (MMKVInitializer), so the vault learns of it.
        signIn("42")
        setNetwork(online = true)
        server.accept()
        server.hold = null
    }

    /** The workspace's sync service, as BrironexApp and MainActivity get it. */
    private fun service(): NoteSyncService {
        val container = WorkspaceGraph.appGraph(app)
        return NoteSyncService.getInstance(container.appContext, container.database().noteDao(), container.scope)
    }

    /** Inserts the note, runs [start] (a row's sync icon by default) and waits for the outcome. */
    private fun syncAndAwait(note: NoteEntity, start: (NoteSyncService) -> Unit = { it.syncNote(note.noteId) }): SyncEvent = runBlocking {
        dao.insertNote(note)
        val service = service()
        val event = async(start = CoroutineStart.UNDISPATCHED) { service.syncEvent.first { it !is SyncEvent.AuthorizationRequired } }
        start(service)
        withTimeout(20_000) { event.await() }
    }

    /** A row's sync icon on the main screen sends the note at once, before the dirty-note delay would. */
    @Test
    fun aRowsSyncIconUploadsTheNote() = runBlocking {
        val note = NoteEntity(relativePath = "notes/n1", absolutePath = "", noteType = NoteType.NormalNote.value, title = "Shopping")
        NoteFileUtils.getNoteFile(app, note.noteId).writeText("milk, eggs")
        dao.insertNote(note)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val row = noteRow(main, note.noteId)
        assertTrue(note.noteId !in main.noteSyncService.pendingSyncIds.value)
        row.binding.layoutSyncStatus.performClick()
        assertTrue(note.noteId in main.noteSyncService.pendingSyncIds.value)
        waitFor { runBlocking { dao.getNoteById(note.noteId)!!.syncDate } == note.modifiedDate }
        val stored = server.upload(note.noteId)
        assertEquals("42", stored.auid)
        assertEquals("text", stored.fields["content_type"])
        assertEquals("Shopping", stored.fields["title"])
        assertEquals("milk, eggs", stored.fields["note_content"])
        assertTrue(dao.getDirtyNotes().isEmpty())
    }

    @Test
    fun captureForADesktopReadsDeliveredOnceTheDesktopTookIt() = runBlocking {
        val note = NoteEntity(
            relativePath = "notes/c1", absolutePath = "", noteType = NoteType.NormalNote.value,
            captureAccount = "42", targetDesktopDeviceId = "pc-1", targetFolderId = "folder-1",
        )
        assertEquals(SyncEvent.Success(note.noteId), syncAndAwait(note))
        server.consume(note.noteId)
        val service = service()
        val saved = async(start = CoroutineStart.UNDISPATCHED) { service.captureUploadSaved.first() }
        service.setOnMainPage(true)

        assertEquals(CaptureUploadSaved("42", "pc-1", "folder-1"), withTimeout(20_000) { saved.await() })
        assertEquals("delivered", dao.getNoteById(note.noteId)!!.captureDelivery)
    }

    @Test
    fun offlineNoteWaitsForTheNetworkAndGoesWhenItComesBack() = runBlocking {
        setNetwork(online = false)
        val note = NoteEntity(
            relativePath = "notes/w1", absolutePath = "", noteType = NoteType.NormalNote.value,
            modifiedDate = System.currentTimeMillis() - 60_000,
        )
        dao.insertNote(note)
        val service = service()
        service.syncNote(note.noteId)
        // The policy waits for the network: the note stays pending and nothing is sent.
        withTimeout(10_000) { service.syncProgress.first { note.noteId !in it } }
        assertTrue(note.noteId in service.pendingSyncIds.value)
        assertNull(server.upload(note.noteId))

        // The app's network watch schedules the workspace's dirty notes again (it may build a
        // new service for the workspace, so the note's stored sync date is what is awaited).
        setNetwork(online = true)
        waitFor(40) { runBlocking { dao.getNoteById(note.noteId)!!.syncDate } == note.modifiedDate }
        assertEquals("text", server.upload(note.noteId).fields["content_type"])
    }

    /** Waits until the note made of [uri] is uploaded, and gives its id. */
    private fun uploadedNoteOf(uri: Uri): String = runBlocking {
        withTimeout(30_000) {
            while (dao.findByResourcePaths(listOf(uri.toString())).singleOrNull()?.syncDate?.takeIf { it > 0 } == null) {
                shadowOf(Looper.getMainLooper()).idle()
                delay(200)
            }
        }
        dao.findByResourcePaths(listOf(uri.toString())).single().noteId
    }

    /** Shared text: a SEND to the main screen becomes a note, opened in the editor, that goes up after the edit delay. */
    @Test
    fun sharedTextBecomesANoteThatIsUploadedAfterTheEditDelay() = runBlocking {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "read this later")
        val main = Robolectric.buildActivity(MainActivity::class.java, share).setup().get()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val noteId = shadowOf(main).nextStartedActivity.getStringExtra(NoteEditorActivity.EXTRA_NOTE_ID)!!

        withTimeout(25_000) { while (dao.getNoteById(noteId)!!.syncDate == 0L) delay(200) }
        assertEquals("read this later", server.upload(noteId).fields["note_content"])
    }

    /** Shared and opened files: an image shared to the main screen and a PDF opened with the app become file notes that go up with their bytes. */
    @Test
    fun sharedImageAndOpenedPdfAreImportedAndUploadedWithTheirBytes() {
        val photo = File(app.cacheDir, "shared.png").apply { writeBytes(ByteArray(500) { 1 }) }
        val pdf = File(app.cacheDir, "report.pdf").apply { writeBytes("%PDF-1.4".toByteArray()) }
        val shared = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", photo)
        val share = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared)
        Robolectric.buildActivity(MainActivity::class.java, share).setup()
        val imageId = uploadedNoteOf(shared)
        val opened = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", pdf)
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, opened)).setup()
        val pdfId = uploadedNoteOf(opened)

        assertEquals("image", server.upload(imageId).fields["content_type"])
        assertArrayEquals(photo.readBytes(), server.upload(imageId).fileBytes)
        assertEquals("file" to "report.pdf", server.upload(pdfId).fields["content_type"] to server.upload(pdfId).fileName)
        assertArrayEquals(pdf.readBytes(), server.upload(pdfId).fileBytes)
    }

    /** The capture menu's "Select files" hands the picked document to the upload, which sends it with its bytes. */
    @Test
    fun aFilePickedFromTheCaptureMenuIsUploadedWithItsBytes() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        chooseInTheCaptureMenu(main, "Select files")
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val doc = File(app.cacheDir, "minutes.docx").apply { writeBytes(ByteArray(700) { 3 }) }
        val picked = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", doc)
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))

        val noteId = uploadedNoteOf(picked)
        assertEquals("minutes.docx", server.upload(noteId).fileName)
        assertArrayEquals(doc.readBytes(), server.upload(noteId).fileBytes)
    }

    @Test
    fun serverErrorIsRetriedAfterTheDelayAndThenGoesThrough() = runBlocking {
        server.refuse(503, "1")
        val note = NoteEntity(relativePath = "notes/r1", absolutePath = "", noteType = NoteType.NormalNote.value)
        dao.insertNote(note)
        val service = service()
        val event = async(start = CoroutineStart.UNDISPATCHED) { service.syncEvent.first { it !is SyncEvent.AuthorizationRequired } }
        service.syncNote(note.noteId)
        // The first attempt is refused; the note stays pending while the retry waits.
        withTimeout(10_000) { service.syncProgress.first { note.noteId !in it } }
        assertTrue(note.noteId in service.pendingSyncIds.value)
        server.accept()
        // The retry comes after the 5 s default delay, before the 10 s dirty-note delay would.
        assertEquals(SyncEvent.Success(note.noteId), withTimeout(8_000) { event.await() })
    }

    /**
     * A refused sync: the row reads the failure and the note is not sent again by itself; the
     * row's sync icon sends it again (the version the sync gave up on).
     */
    @Test
    fun aRefusedNoteReadsFailedOnItsRowAndItsSyncIconSendsItAgain() = runBlocking {
        server.refuse(404, null)
        val note = NoteEntity(relativePath = "notes/n2", absolutePath = "", noteType = NoteType.NormalNote.value)
        NoteFileUtils.getNoteFile(app, note.noteId).writeText("plan")
        dao.insertNote(note)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun status() = noteRow(main, note.noteId).binding.tvSyncStatus.text.toString()
        fun tapTheSyncIcon() = noteRow(main, note.noteId).binding.layoutSyncStatus.also { assertTrue(it.isShown) }.performClick()
        tapTheSyncIcon()
        // 404 is not retryable: the failure policy stops at the first attempt and blocks that version.
        waitFor { status() == main.getString(R.string.sync_status_error) }
        assertEquals(main.getString(R.string.sync_status_error), status())
        assertTrue(dao.getDirtyNotes().isEmpty())
        assertNull(server.upload(note.noteId))

        server.accept()
        tapTheSyncIcon()
        waitFor { server.upload(note.noteId) != null && status() == main.getString(R.string.sync_status_synced) }
        assertEquals("plan", server.upload(note.noteId).fields["note_content"])
        assertEquals(main.getString(R.string.sync_status_synced), status())
    }

    /**
     * A refused note waits for its retry (the server's Retry-After) while the user goes on saving
     * another note: those saves do not send it again before then, so it goes up once the server takes it.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    fun aRefusedNoteWaitsForItsRetryWhileAnotherNoteIsSaved() = runBlocking {
        server.refuse(503, "8")
        val old = System.currentTimeMillis() - 60_000
        val note = NoteEntity(relativePath = "notes/r2", absolutePath = "", noteType = NoteType.NormalNote.value, modifiedDate = old)
        val other = NoteEntity(relativePath = "notes/r3", absolutePath = "", noteType = NoteType.NormalNote.value, modifiedDate = old, syncDate = old)
        dao.insertNote(note)
        dao.insertNote(other)
        // The screen sends the note; the server refuses it and asks for 8 seconds.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun status() = noteRow(main, note.noteId).binding.tvSyncStatus.text.toString()
        waitFor(2) { false }
        // The other note is saved three times meanwhile.
        for (i in 1..3) {
            dao.updateContent(other.noteId, System.currentTimeMillis(), "draft $i")
            waitFor(1) { false }
        }
        server.accept()
        waitFor { status() == main.getString(R.string.sync_status_synced) }
        assertEquals(main.getString(R.string.sync_status_synced), status())
        assertEquals("text", server.upload(note.noteId).fields["content_type"])
    }

    /** A note edited while its upload waits for the server's answer goes up again with the edit once that answer comes. */
    @Test
    fun aNoteEditedWhileItUploadsGoesUpAgainWithTheEdit() = runBlocking {
        val answer = CountDownLatch(1)
        server.hold = answer
        val note = NoteEntity(relativePath = "notes/e1", absolutePath = "", noteType = NoteType.NormalNote.value,
            modifiedDate = System.currentTimeMillis() - 60_000)
        NoteFileUtils.getNoteFile(app, note.noteId).writeText("milk")
        dao.insertNote(note)
        service().syncNote(note.noteId)
        waitFor { server.upload(note.noteId) != null }
        // Saved while the server has not answered, longer ago than the sync's idle delay (DirtySyncPolicy).
        NoteFileUtils.getNoteFile(app, note.noteId).writeText("milk, eggs")
        val edited = System.currentTimeMillis() - 10_000
        dao.updateContent(note.noteId, edited, "milk, eggs")
        waitFor(2) { false }
        server.hold = null
        answer.countDown()

        waitFor { server.upload(note.noteId).fields["note_content"] == "milk, eggs" }
        assertEquals("milk, eggs", server.upload(note.noteId).fields["note_content"])
        waitFor { runBlocking { dao.getNoteById(note.noteId)!!.syncDate } == edited }
        assertTrue(dao.getDirtyNotes().isEmpty())
    }

    /** A note saved beside notes that went up already goes up alone; those are not queued again. */
    @Test
    fun aSavedNoteGoesUpWithoutQueueingTheNotesThatWentUpAlready() = runBlocking {
        val synced = (1..3).map { NoteEntity(relativePath = "notes/s$it", absolutePath = "", noteType = NoteType.NormalNote.value, modifiedDate = 1_000, syncDate = 1_000) }
        dao.insertNotes(synced)
        val queued = mutableSetOf<String>()
        val watch = launch(Dispatchers.Unconfined) { service().pendingSyncIds.collect { queued += it } }
        val note = NoteEntity(relativePath = "notes/p1", absolutePath = "", noteType = NoteType.NormalNote.value,
            modifiedDate = System.currentTimeMillis() - 60_000)
        NoteFileUtils.getNoteFile(app, note.noteId).writeText("plan")
        dao.insertNote(note)
        waitFor { runBlocking { dao.getNoteById(note.noteId)!!.syncDate } == note.modifiedDate }
        watch.cancel()
        assertTrue(note.noteId in queued)
        assertTrue(synced.none { it.noteId in queued })
    }

    /** The account list's other account chosen on [main]: the screen it starts again in. */
    private fun switchAccount(main: MainActivity): MainActivity {
        chooseInTheHeaderMenu(main, "accounts")
        val list = ShadowDialog.getLatestDialog() as MessageDialog
        (0 until list.rootLayout.childCount).map { list.rootLayout.getChildAt(it) }
            .first { (it as? TextView)?.text?.startsWith("User") == true }.apply { assertTrue(isShown) }.performClick()
        waitFor { main.isFinishing }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The sync after the account list switched to another account and back: a saved note goes up once. */
    @Test
    fun aNoteSavedAfterSwitchingAccountsAndBackGoesUpOnce() = runBlocking {
        signIn("43")
        switchAccount(switchAccount(Robolectric.buildActivity(MainActivity::class.java).setup().get()))
        val note = NoteEntity(relativePath = "notes/s1", absolutePath = "", noteType = NoteType.NormalNote.value,
            modifiedDate = System.currentTimeMillis() - 60_000)
        NoteFileUtils.getNoteFile(app, note.noteId).writeText("milk")
        dao.insertNote(note)
        waitFor { runBlocking { dao.getNoteById(note.noteId)!!.syncDate } == note.modifiedDate }
        waitFor(3) { server.received.count { it == note.noteId } > 1 }
        assertEquals(1, server.received.count { it == note.noteId })
        assertEquals("43", server.upload(note.noteId).auid)
    }

    /** A note whose retry waits while the account list switches to another account is not sent as that account. */
    @Test
    fun aNoteWaitingForItsRetryIsNotSentAsTheAccountSwitchedTo() = runBlocking {
        signIn("43")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        server.refuse(503, "8")
        val note = NoteEntity(relativePath = "notes/r2", absolutePath = "", noteType = NoteType.NormalNote.value,
            modifiedDate = System.currentTimeMillis() - 60_000)
        NoteFileUtils.getNoteFile(app, note.noteId).writeText("milk")
        dao.insertNote(note)
        waitFor(4) { false }
        switchAccount(main)
        server.accept()
        waitFor(12) { server.received.contains(note.noteId) }
        assertNull(server.upload(note.noteId))
    }

    /**
     * The sync with a binding link: a note whose retry comes once the scanner that the link opened has bound
     * another account, before the screen starts again in it, is not sent as that account; back in its own, it goes up.
     */
    @Test
    fun aNoteWaitingWhileABindingLinkBindsAnotherAccountGoesUpOnlyAsItsOwn() = runBlocking {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        server.refuse(503, "8")
        val note = NoteEntity(relativePath = "notes/r4", absolutePath = "", noteType = NoteType.NormalNote.value,
            modifiedDate = System.currentTimeMillis() - 60_000)
        dao.insertNote(note)
        waitFor(3) { false }
        val link = "exampleapp://app/bind?scan_token=" + AppApiServer.shared().issueScanToken(302).replace(".", "%2E")
        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        val scan = shadowOf(screen.get()).nextStartedActivity
        screen.pause().stop()
        val scanner = Robolectric.buildActivity(ScanQRCodeActivity::class.java, scan).setup().get()
        waitFor { scanner.isFinishing }
        server.accept()
        waitFor(12) { server.received.contains(note.noteId) }
        assertNull(server.upload(note.noteId))
        screen.restart().resume()
        switchAccount(Robolectric.buildActivity(MainActivity::class.java, shadowOf(screen.get()).nextStartedActivity).setup().get())
        waitFor(20) { server.upload(note.noteId) != null }
        assertEquals("42", server.upload(note.noteId).auid)
    }
}
