package ai.brironex.ui.editor

import ai.brironex.data.db.entity.NoteEntity
import android.content.Intent
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.SecureStorage
import unnamed.signIn

/**
 * Job 39, the note editor: a note opened in the editor (NoteEditorActivity and its NoteEditorHost)
 * is saved through the page's JSON envelope to the bridge's entry point (NativeBridge.call) and
 * read back from the database; an envelope that fails ApiSchema is refused and saves nothing.
 */
@RunWith(RobolectricTestRunner::class)
class NoteEditorBridgeJobTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun bindThePhone() {
        SecureStorage.getMmkv().encode("app_id", "app-1")
        SecureStorage.getMmkv().encode("app_key", "key-1")
        signIn("42")
    }

    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens note n1 ("Draft") in the editor, as a tap on its row does. */
    private fun openDraft(): NoteEditorActivity {
        val intent = Intent(app, NoteEditorActivity::class.java)
            .putExtra(NoteEditorActivity.EXTRA_ENTRY_ROUTE, "editor")
            .putExtra(NoteEditorActivity.EXTRA_NOTE_ID, "n1")
        val editor = Robolectric.buildActivity(NoteEditorActivity::class.java, intent).setup().get()
        runBlocking {
            editor.page.workspaceState.database().noteDao().insertNote(
                NoteEntity(noteId = "n1", relativePath = "n1", absolutePath = "/none/n1", noteType = "Note", title = "Draft", modifiedDate = 1)
            )
        }
        return editor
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
        awaitUntil { storedTitle(editor) == "Plan" }
        assertEquals("Plan", storedTitle(editor))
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
}
