package ai.brironex

import ai.brironex.ui.editor.NoteEditorActivity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.signIn

/**
 * The main screen's entries from outside (manifest): shares and opened files, the
 * bind link (on to the scanner in ScanJobsTest) and the workspace-session action
 * reach MainActivity; a launcher shortcut goes through
 * LauncherShortcutActivity to MainActivity, whose "new note" opens the note editor; the
 * workspace session's way to the page is in TabBridgeJobsTest.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchEntriesJobTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun handler(intent: Intent): String? =
        app.packageManager.queryIntentActivities(intent.setPackage(app.packageName), 0).singleOrNull()
            ?.activityInfo?.let { it.targetActivity ?: it.name }

    @Test
    fun outsideIntentsReachTheMainScreen() {
        val main = MainActivity::class.java.name
        assertEquals(main, handler(Intent(Intent.ACTION_SEND).setType("text/plain")))
        assertEquals(main, handler(Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")))
        assertEquals(main, handler(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://files/report.pdf"), "application/pdf")))
        assertEquals(main, handler(Intent("ai.brironex.OPEN_WORKSPACE_SESSION")))
        val link = Uri.parse("exampleapp://app/bind?scan_token=t1")
        assertEquals(main, handler(Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)))
    }

    @Test
    fun theNewNoteShortcutOpensTheNoteEditor() {
        signIn("42")
        val shortcut = Intent("ai.brironex.shortcut.NEW_NOTE").setClassName(app, LauncherShortcutActivity::class.java.name)
        val trampoline = Robolectric.buildActivity(LauncherShortcutActivity::class.java, shortcut).create().get()
        assertTrue(trampoline.isFinishing)
        val forward = shadowOf(trampoline).nextStartedActivity
        assertEquals(MainActivity::class.java.name, forward.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, forward).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(NoteEditorActivity::class.java.name, editor.component!!.className)
        assertTrue(editor.getBooleanExtra(NoteEditorActivity.EXTRA_NEW_NOTE, false))
    }
}
