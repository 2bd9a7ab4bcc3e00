package ai.brironex.ui.editor

import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.WorkspaceGraph
import unnamed.addNoteToCollection
import unnamed.bridgeReply
import unnamed.noteRow
import unnamed.waitFor
import unnamed.signIn

/**
 * The note editor: a note opened from the list (NoteEditorActivity and its NoteEditorHost)
 * is saved through the page's JSON envelope to the bridge's entry point (NativeBridge.call) and
 * read back from the database; an envelope that fails ApiSchema is refused and saves nothing; a
 * sublink the page adds to the note it deletes again; back from a link the page followed.
 */
@RunWith(RobolectricTestRunner::class)
class NoteEditorBridgeJobTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun bindThePhone() {
        signIn("42")
    }

    /**
     * Opens note n1 ("Draft") in the editor from the launcher screen: the Knowledge page leads to
     * the note list (its onNavigate UPLOAD_QUEUE), and a tap on the note's row starts the editor.
     */
    private fun openDraft(): NoteEditorActivity {
        runBlocking {
            WorkspaceGraph.appGraph(app as BrironexApp).database().noteDao().insertNote(
                NoteEntity(noteId = "n1", relativePath = "n1", absolutePath = "/none/n1", noteType = "Note", title = "Draft", modifiedDate = 1)
            )
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        noteRow(main, "n1").binding.cardNote.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("n1", intent.getStringExtra(NoteEditorActivity.EXTRA_NOTE_ID))
        return Robolectric.buildActivity(NoteEditorActivity::class.java, intent).setup().get()
    }

    private fun storedTitle(editor: NoteEditorActivity) =
        runBlocking { editor.page.workspaceState.database().noteDao().getNoteById("n1") }!!.title

    @Test
    fun thePageSavesTheNoteAndItIsReadBackFromTheDatabase() {
        val editor = openDraft()
        val envelope = JSONObject().put("_dscbstub", "cb1")
            .put("data", JSONObject().put("noteId", "n1").put("title", "Plan").put("content", "# Plan\nmilk"))
        // The answer comes later through the stub, so the call itself returns nothing.
        assertEquals("", editor.page.nativeBridge.call("onSaveNote", envelope.toString()))
        waitFor { storedTitle(editor) == "Plan" }
        assertEquals("Plan", storedTitle(editor))
    }

    /** What the bridge answers the page's [method] call: the titles of the notes in its data. */
    private fun titles(editor: NoteEditorActivity, method: String, data: JSONObject, stub: String): List<String> {
        editor.page.nativeBridge.call(method, JSONObject().put("_dscbstub", stub).put("data", data).toString())
        val reply = JSONObject(bridgeReply(editor.page.webView, stub).substringAfter("cb('").substringBefore("', true").replace("\\\\", "\\"))
        val notes = reply.getJSONObject("data").getJSONArray("data")
        return (0 until notes.length()).map { notes.getJSONObject(it).getString("title") }
    }

    /** A link the page adds from the open note to another: the other note's inlinks list the open one, and not the reverse. */
    @Test
    fun aLinkAddedInTheOpenNoteIsAnInlinkOfTheNoteItNames() {
        val editor = openDraft()
        val other = runBlocking { editor.page.workspaceState.noteRepository().createNote("Plan", "milk") }
        val added = JSONObject().put("noteId", "n1").put("linkId", other)
        editor.page.nativeBridge.call("addInlink", JSONObject().put("_dscbstub", "cb1").put("data", added).toString())
        bridgeReply(editor.page.webView, "cb1")
        assertEquals(listOf("Draft"), titles(editor, "getInlinks", JSONObject().put("noteId", other), "cb2"))
        assertEquals(listOf<String>(), titles(editor, "getInlinks", JSONObject().put("noteId", "n1"), "cb3"))
    }

    /**
     * A link the page follows (its onNavigate to a note) shows that note; back shows the note the editor opened on again, and back
     * from there leaves; after the page's route to its note list (history emptied, the opened note shown) the same.
     */
    @Test
    fun backFromAFollowedLinkReturnsToTheOpenedNote() {
        var editor = openDraft()
        fun shows(noteId: String) = shadowOf(editor.page.webView).lastLoadedUrl.let { "\"method\":\"loadNoteById\"" in it && noteId in it }
        fun navigate(data: JSONObject) = editor.page.nativeBridge.call("onNavigate", JSONObject().put("data", data).toString())
        // The page has loaded, as the WebView reports it on a device.
        fun loaded() = editor.page.webView.webViewClient.onPageFinished(editor.page.webView, "file:///android_asset/web/editor/index.html")
        loaded()
        navigate(JSONObject().put("noteId", "n2"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shows("n2"))
        editor.onBackPressedDispatcher.onBackPressed()
        assertFalse(editor.isFinishing)
        assertTrue(shows("n1"))
        // The page's own back does the same.
        navigate(JSONObject().put("noteId", "n3"))
        navigate(JSONObject().put("to", -1))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!editor.isFinishing && shows("n1"))
        editor.onBackPressedDispatcher.onBackPressed()
        assertTrue(editor.isFinishing)
        editor = openDraft()
        loaded()
        navigate(JSONObject().put("to", "NOTES"))
        navigate(JSONObject().put("noteId", "n4"))
        editor.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!editor.isFinishing && shows("n1"))
        editor.onBackPressedDispatcher.onBackPressed()
        assertTrue(editor.isFinishing)
    }

    /** Opening a synced note (the page's getNoteDetail) records the visit; it is no change, so nothing is synced again. */
    @Test
    fun readingTheOpenedNoteLeavesItSynced() {
        val editor = openDraft()
        val dao = editor.page.workspaceState.database().noteDao()
        runBlocking { dao.insertNote(dao.getNoteById("n1")!!.copy(syncDate = 1, accessDate = 1)) }
        editor.page.nativeBridge.call("getNoteDetail", JSONObject().put("_dscbstub", "cb1").put("data", JSONObject().put("noteId", "n1")).toString())
        waitFor { runBlocking { dao.getNoteById("n1") }!!.accessDate > 1 }
        assertEquals(1L, runBlocking { dao.getNoteById("n1") }!!.modifiedDate)
        assertTrue(runBlocking { dao.getDirtyNotes() }.none { it.noteId == "n1" })
    }

    /** The page's note list (getNotes) filtered by category, the note types its rows carry: alone and with a title. */
    @Test
    fun thePagesNoteListKeepsTheCategoriesItAsksFor() {
        val editor = openDraft()
        runBlocking { editor.page.workspaceState.noteRepository().createCollection("Drafts") }
        fun titles(data: JSONObject, stub: String) = titles(editor, "getNotes", data, stub)
        val collections = org.json.JSONArray().put("Collection")
        assertEquals(listOf("Drafts"), titles(JSONObject().put("category", collections), "cb1"))
        assertEquals(listOf("Draft"), titles(JSONObject().put("title", "Dra").put("category", org.json.JSONArray().put("Note")), "cb2"))
    }

    /** The page's title search (getNotes with a title only) comes a page at a time: each note once over the pages. */
    @Test
    fun thePagesTitleSearchComesAPageAtATime() {
        val editor = openDraft()
        runBlocking { editor.page.workspaceState.noteRepository().createNote("Draft two", "milk") }
        fun page(n: Int, stub: String) = titles(editor, "getNotes", JSONObject().put("title", "Dra").put("pageNumber", n).put("pageSize", 1), stub)
        assertEquals(listOf("Draft", "Draft two"), (page(1, "cb1") + page(2, "cb2")).sorted())
    }

    @Test
    fun anEnvelopeThatFailsTheSchemaIsRefusedAndNothingIsSaved() {
        val editor = openDraft()
        // onSaveNote requires content; without a stub the refusal comes back at once.
        val envelope = JSONObject().put("data", JSONObject().put("noteId", "n1").put("title", "Plan"))
        val reply = JSONObject(JSONObject(editor.page.nativeBridge.call("onSaveNote", envelope.toString())).getString("data"))
        assertEquals(400, reply.getInt("code"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Draft", storedTitle(editor))
    }

    @Test
    fun aSublinkThePageAddedIsDeletedAgain() {
        val editor = openDraft()
        fun call(method: String, stub: String): String {
            val data = JSONObject().put("noteId", "n1").put("linkId", "n2")
            assertEquals("", editor.page.nativeBridge.call(method, JSONObject().put("_dscbstub", stub).put("data", data).toString()))
            return bridgeReply(editor.page.webView, stub)
        }
        fun links() = runBlocking { editor.page.workspaceState.database().subLinkDao().getSubLinksForNote("n1") }.map { it.linkId }
        assertTrue(call("addSublink", "cb1").contains("\"code\":200"))
        assertEquals(listOf("n2"), links())
        assertTrue(call("deleteSublink", "cb2").contains("\"code\":200"))
        assertEquals(emptyList<String>(), links())
    }

    /** A photo the page takes out of its only collection stays a photo; the emptied collection is no collection any more. */
    @Test
    fun aPhotoTakenOutOfItsCollectionStaysAPhoto() {
        val editor = openDraft()
        val notes = editor.page.workspaceState.noteRepository()
        val trip = runBlocking {
            notes.noteDao.insertNote(NoteEntity(noteId = "photo", relativePath = "p", absolutePath = "/none/photo.jpg",
                noteType = "File", noteSource = NoteSource.Image.value, title = "Photo", modifiedDate = 1))
            notes.createCollection("Trip").also { addNoteToCollection(notes, it, "photo") }
        }
        val data = JSONObject().put("noteId", "photo").put("collectionId", trip)
        editor.page.nativeBridge.call("removeNoteFromCollection", JSONObject().put("_dscbstub", "cb1").put("data", data).toString())
        assertTrue(bridgeReply(editor.page.webView, "cb1").contains("\"code\":200"))
        assertEquals(listOf("Photo"), titles(editor, "getNotes", JSONObject().put("category", org.json.JSONArray().put("File")), "cb2"))
        assertEquals(listOf<String>(), titles(editor, "getNotes", JSONObject().put("category", org.json.JSONArray().put("Collection")), "cb3"))
    }
}
