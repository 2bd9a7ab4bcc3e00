package unnamed

import ai.brironex.BrironexApp
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.SyncServer

/**
 * The office reader's Word preview step: the bound desktop renders the preview of the
 * version the reader holds, through the app's gateway client over the relay stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class WordPreviewRulesTest {
    private val hub = SyncServer.shared().hub
    private val app get() = RuntimeEnvironment.getApplication() as BrironexApp

    @Before
    fun bindThePhoneToADesktop() = bindThePhoneToDesktopA(hub)

    private fun <T> onScope(block: suspend () -> T): T = runOnScope(app.remoteAccess.scope, block)

    @Test
    fun previewComesOnlyForTheVersionTheReaderHolds() {
        val docx = "C:/Users/me/Documents/plan.docx"
        val pdf = "%PDF-1.4 the plan".toByteArray()
        hub.desktops["pc-a"]!!.apply {
            files[docx] = "the plan, version 1".toByteArray()
            files["C:/previews/plan.pdf"] = pdf
            wordPreviews[docx] = "C:/previews/plan.pdf"
        }
        val client = app.remoteAccess.gatewayClient()!!
        val source = DesktopFileSource("pc-a", docx)
        val version = onScope { client.fetchFileVersion("pc-a", docx, null) }!!

        val target = File(app.cacheDir, "word-preview.pdf").apply { delete() }
        val preview = onScope { client.ensureWordPreviewPdf(source, null, version, target) }!!
        assertEquals(pdf.size.toLong(), preview.size)
        assertArrayEquals(pdf, target.readBytes())

        // The desktop renders no preview for another version than its own.
        val other = File(app.cacheDir, "word-preview-2.pdf").apply { delete() }
        assertNull(onScope { client.ensureWordPreviewPdf(source, null, version.copy(sha256 = "0".repeat(64)), other) })
        // A source that is not the version the reader holds once the preview is down: file_changed.
        val changed = runCatching { onScope { client.ensureWordPreviewPdf(source, null, version.copy(size = version.size + 1), other) } }
        assertEquals("file_changed", (changed.exceptionOrNull() as ServiceException).code)
    }
}
