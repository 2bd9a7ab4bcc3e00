package unnamed

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.ui.editor.NoteEditorActivity
import android.content.Intent
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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
import stubs.server.SyncServer

/**
 * A shared link handed to the desktop, the desktop's files and the remote desktop's
 * tunnel, through the relay link of RemoteAccess as the app makes it (BrironexApp.remoteAccess),
 * against the relay and desktop stand-in (DesktopRelay) behind the hub stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteAccessJobsTest {
    private val hub = SyncServer.shared().hub
    private val app get() = RuntimeEnvironment.getApplication() as BrironexApp

    @Before
    fun bindThePhoneToADesktop() {
        bindThePhoneToDesktopA(hub) {
            hub.addDesktop("pc-a", "Office PC", true).coremioConnected = true
            hub.addDesktop("pc-b", "Home PC", false)
        }
    }

    /** Runs block on the remote access's scope, letting the main looper run until it ends. */
    private fun <T> onScope(block: suspend () -> T): T = runOnScope(app.remoteAccess.scope, block)

    /**
     * A shared link: text with a link shared to the main screen goes to the bound desktop (the
     * address alone, as an app's share text puts CJK punctuation right after it), from a
     * page shared as HTML too (the anchor's address, its entities decoded); a desktop too old to
     * take it leaves a note.
     */
    @Test
    fun aSharedLinkGoesToTheBoundDesktopOrElseBecomesANote() {
        fun share(text: String, html: String? = null) = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .apply { html?.let { putExtra(Intent.EXTRA_HTML_TEXT, it) } }).setup().get()
        val first = share("【Read this】https://example.org/a，复制本条信息，打开App查看")
        waitFor { hub.desktops["pc-a"]!!.ingested.isNotEmpty() }
        assertEquals(setOf("https://example.org/a"), hub.desktops["pc-a"]!!.ingested)
        assertNull(shadowOf(first).nextStartedActivity)
        share("Read this", "<p>Read <a href=\"https://example.org/h?season=winter&amp;zone=7\">this</a></p>")
        waitFor { hub.desktops["pc-a"]!!.ingested.size == 2 }
        assertEquals(setOf("https://example.org/a", "https://example.org/h?season=winter&zone=7"), hub.desktops["pc-a"]!!.ingested)

        hub.desktops["pc-a"]!!.tooOld = true
        val second = share("And https://example.org/b")
        waitFor { shadowOf(second).peekNextStartedActivity() != null }
        val noteId = shadowOf(second).nextStartedActivity.getStringExtra(NoteEditorActivity.EXTRA_NOTE_ID)!!
        assertEquals("And https://example.org/b", runBlocking { app.noteRepository.getNoteContent(noteId) })
        assertEquals(setOf("https://example.org/a", "https://example.org/h?season=winter&zone=7"), hub.desktops["pc-a"]!!.ingested)
    }

    @Test
    fun desktopFilesComeThroughTheBridgeClientOverTheRelay() {
        val path = "C:/Users/me/Documents/report.txt"
        val content = ByteArray(100_000) { (it % 251).toByte() }
        hub.desktops["pc-a"]!!.files[path] = content
        val client = app.remoteAccess.gatewayClient()!!

        val desktops = onScope { client.listDesktops("42") }.getJSONArray("desktops")
        assertEquals(mapOf("pc-a" to true, "pc-b" to false),
            (0 until desktops.length()).associate { desktops.getJSONObject(it).let { d -> d.getString("device_id") to d.getBoolean("online") } })

        // (A desktop request from the workspace page, and one to an offline desktop: TabBridgeJobsTest.)
        val source = DesktopFileSource("pc-a", path)
        assertEquals(100_000L, onScope { client.inspectLocalPath(source, null) }!!.size)
        val copy = java.io.File(app.cacheDir, "report.txt").apply { delete() }
        onScope { client.downloadRemoteFile("pc-a", path, copy) }
        assertTrue(content.contentEquals(copy.readBytes()))
        onScope { client.openLocalFile(source, null) }
        assertEquals(setOf(path), hub.desktops["pc-a"]!!.opened)

        // A file that is not there comes back as a failure.
        val missing = runCatching { onScope { client.downloadRemoteFile("pc-a", "C:/gone.txt", java.io.File(app.cacheDir, "gone.txt")) } }
        assertEquals("Error: ENOENT: no such file", (missing.exceptionOrNull() as ServiceException).code)
    }

    @Test
    fun remoteDesktopIsServedToTheViewerByALocalTunnelOverTheRelay() {
        val sessions = app.remoteAccess.desktopSessions()
        val session = onScope { sessions.requestSession("pc-a") }
        assertEquals("Office PC", session.name)
        assertTrue(session.url, session.url.startsWith("http://127.0.0.1:"))
        val page = CompletableFuture.supplyAsync { java.net.URL(session.url).readText() }
        waitFor { page.isDone }
        assertTrue(page.get().contains("Screen of Office PC"))

        fun failure(deviceId: String) = (runCatching { onScope { sessions.requestSession(deviceId) } }.exceptionOrNull() as ServiceException).code
        assertEquals("desktop_offline", failure("pc-b"))
        hub.desktops["pc-a"]!!.remoteDesktop = false
        assertEquals("remote_desktop_disabled", failure("pc-a"))
    }
}
