package ai.brironex.ui.viewer

import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.ui.pdf.PdfRotationOutput
import ai.brironex.ui.pdf.PdfRotationWebClient
import android.content.ComponentName
import android.content.Intent
import androidx.pdf.PdfDocumentRemote
import androidx.pdf.models.Dimensions
import androidx.pdf.service.PdfDocumentServiceImpl
import android.os.ParcelFileDescriptor
import android.view.ViewRootImpl
import org.robolectric.android.controller.ActivityController
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.SeekBar
import com.google.android.material.appbar.MaterialToolbar
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject
import stubs.server.SyncServer
import unnamed.RecordingPageFragment
import unnamed.bindThePhoneToDesktopA
import unnamed.waitFor
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource
import unnamed.InstanceCache
import unnamed.ThumbnailRenderer
import unnamed.VideoPlayerView

/** The desktop-file viewer opens a file the Workspace page downloads, the other kinds of downloaded file (audio, video, PDF), and PDF rotation. */
@RunWith(RobolectricTestRunner::class)
class DesktopFilePreviewJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun download(name: String): File {
        val dir = File(InstanceCache.getOrCreate(app, InstanceCache.defaultRequest()).context.cacheDir, "desktop-downloads")
        return File(dir.apply { mkdirs() }, name)
    }

    private fun open(file: File, location: String? = null): ActivityController<DesktopFilePreviewActivity> {
        // The PDF library renders in its document service, natively: under Robolectric it does not bind.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, PdfDocumentServiceImpl::class.java))
        return Robolectric.buildActivity(
        DesktopFilePreviewActivity::class.java,
        Intent(app, DesktopFilePreviewActivity::class.java).putExtra("path", file.path).putExtra("location", location),
        ).setup()
    }

    private fun idleUntil(condition: () -> Boolean) = waitFor(step = Duration.ofMillis(50), condition = condition)

    private fun <T : View> ViewGroup.find(type: Class<T>): T? =
        (0 until childCount).map { getChildAt(it) }.firstNotNullOfOrNull {
            if (type.isInstance(it)) type.cast(it) else (it as? ViewGroup)?.find(type)
        }

    private val DesktopFilePreviewActivity.content get() = findViewById<ViewGroup>(android.R.id.content)!!

    @Test
    fun aDesktopFileTheWorkspacePageDownloadsOpensWithTheReferencedLinesMarked() {
        // The Workspace page's downloadDesktopFile, as the page sends it: the file comes from the bound desktop over the relay.
        val hub = SyncServer.shared().hub
        bindThePhoneToDesktopA(hub)
        hub.desktops["pc-a"]!!.files["C:/Users/me/notes.md"] = "one\ntwo\nthree\n".toByteArray()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_workspace)!!.apply { assertTrue(isShown) }.performClick()
        waitFor { main.supportFragmentManager.findFragmentByTag("root:workspace") != null }
        val workspace = (main.supportFragmentManager.findFragmentByTag("root:workspace") as RecordingPageFragment).page
        /** The viewer of the file at [path] that the page downloads, and the page it shows. */
        fun open(path: String, data: JSONObject, stub: String): Pair<DesktopFilePreviewActivity, String> {
            workspace.nativeBridge.call("downloadDesktopFile", JSONObject().put("_dscbstub", stub).put("data", data.put("desktop_id", "pc-a").put("path", path)).toString())
            waitFor { shadowOf(app).peekNextStartedActivity() != null }
            shadowOf(app).declareComponentUnbindable(ComponentName(app, PdfDocumentServiceImpl::class.java))
            val activity = Robolectric.buildActivity(DesktopFilePreviewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            idleUntil { activity.content.find(WebView::class.java) != null }
            return activity to shadowOf(activity.content.find(WebView::class.java)!!).lastLoadDataWithBaseURL.data
        }
        val (activity, page) = open("C:/Users/me/notes.md", JSONObject().put("location", JSONObject().put("line", 2)), "cb1")
        assertTrue(page, page.contains("one\n<mark>two\n</mark>three\n"))
        assertTrue(page.contains("scrollIntoView"))
        // Every script of the page ends, so the text is shown and not read as script.
        assertEquals(page, page.split("<script").size, page.split("</script>").size)
        // Its Open action hands the file to other apps through the app's FileProvider.
        val toolbar = activity.content.find(MaterialToolbar::class.java)!!
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/markdown", send.type)
        val shared = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("one\ntwo\nthree\n", app.contentResolver.openInputStream(shared)!!.reader().readText())
        // A picture on the desktop shows as the picture.
        val photo = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13)
        hub.desktops["pc-a"]!!.files["C:/Users/me/photo.png"] = photo
        val picture = open("C:/Users/me/photo.png", JSONObject(), "cb2").second
        assertTrue(picture.contains("<img style=\"max-width:100%\" src=\"data:image/png;base64," + Base64.encodeToString(photo, Base64.NO_WRAP) + "\">"))
    }

    /** A downloaded text that holds markup shows that markup as written, and no script of it runs. */
    @Test
    fun aTextWithMarkupShowsItAsWritten() {
        val file = download("page.txt").apply { writeText("1 < 2 <b>bold</b> <script>alert(1)</script>") }
        val content = open(file).get().content
        idleUntil { content.find(WebView::class.java) != null }
        val page = shadowOf(content.find(WebView::class.java)!!).lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains("1 &lt; 2 &lt;b&gt;bold&lt;/b&gt; &lt;script&gt;alert(1)&lt;/script&gt;"))
    }

    @Test
    fun refusesAFileOutsideTheDownloadFolder() {
        val file = File(app.cacheDir, "elsewhere.md").apply { writeText("secret") }
        assertTrue(open(file).get().isFinishing)
        assertEquals(app.getString(R.string.error_failed_to_download_file), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun playsADownloadedAudioFileAndKeepsItsPositionWhenPaused() {
        val file = download("memo.mp3").apply { writeBytes(ByteArray(32)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(5_000, 0))
        val controller = open(file)
        val player = controller.get().content.find(VideoPlayerView::class.java)!!
        idleUntil { player.player != null }
        assertEquals(5_000, player.content(SeekBar::class.java).max)
        player.playButton.performClick()
        assertTrue(player.player!!.isPlaying)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        controller.pause()
        assertEquals(false, player.player!!.isPlaying)
        assertTrue(player.savedPosition >= 1_200)
    }

    @Test
    fun closingTheScreenWhileTheAudioIsPreparedReleasesItsPlayer() {
        val file = download("late.mp3").apply { writeBytes(ByteArray(32)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(5_000, 0))
        val created = LinkedBlockingQueue<MediaPlayer>()
        val proceed = CountDownLatch(1)
        // The decode's player is held at its creation until the screen is gone.
        ShadowMediaPlayer.setCreateListener { player, _ -> if (Looper.myLooper() != Looper.getMainLooper()) { created.add(player); proceed.await() } }
        val controller = open(file)
        val player = created.poll(20, TimeUnit.SECONDS)!!
        controller.pause().stop().destroy()
        proceed.countDown()
        idleUntil { shadowOf(player).state == ShadowMediaPlayer.State.END }
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun playsADownloadedVideoInItsVideoView() {
        val file = download("clip.mp4").apply { writeBytes(ByteArray(32)) }
        val player = open(file).get().content.find(VideoPlayerView::class.java)!!
        val video = shadowOf(player.videoView) as ShadowVideoView
        assertEquals(Uri.fromFile(file).toString(), video.videoURIString)
        video.setDuration(8_000)
        video.onPreparedListener.onPrepared(null)
        assertEquals(8_000, player.content(SeekBar::class.java).max)
        player.playButton.performClick()
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertTrue(video.onErrorListener.onError(null, 1, 0))
        assertEquals(View.VISIBLE, player.messageView.visibility)
    }

    @Test
    fun anAudioFileThatDoesNotPlayShowsTheFailure() {
        val file = download("broken.mp3").apply { writeBytes(ByteArray(4)) }
        val player = open(file).get().content.find(VideoPlayerView::class.java)!!
        idleUntil { player.messageView.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.video_load_failed), player.messageView.text.toString())
        assertEquals(false, player.playButton.isEnabled)
    }

    private fun <T : View> VideoPlayerView.content(type: Class<T>) = find(type)!!

    @Test
    fun opensAPdfInTheViewerWhoseBackClosesIt() {
        val file = download("report.pdf").apply { writeBytes("%PDF-1.4\n".toByteArray()) }
        val activity = open(file).get()
        val viewer = activity.content.find(ThumbnailRenderer::class.java)!!
        assertEquals("report.pdf", viewer.fileName)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /** The rotation page (pdf-lib) does not run under Robolectric: the test answers as it would. */
    private fun rotateAndAnswer(viewer: ThumbnailRenderer, answer: (PdfRotationOutput) -> Unit) {
        // The viewer toolbar's rotate action.
        val toolbar = viewer.find(MaterialToolbar::class.java)!!
        val rotate = (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) }.single { it.title == app.getString(R.string.file_action_rotate) }
        toolbar.menu.performIdentifierAction(rotate.itemId, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val page = shadowOf(LastWebView.last!!)
        assertEquals("https://appassets.androidplatform.net/pdf-rotation/index.html", page.lastLoadedUrl)
        answer(page.getJavascriptInterface("PdfRotation") as PdfRotationOutput)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    @Config(shadows = [LastWebView::class])
    fun rotatingThePdfShowsTheRotatedCopy() {
        val file = download("scan.pdf").apply { writeBytes("%PDF-1.4\n".toByteArray()) }
        val viewer = open(file).get().content.find(ThumbnailRenderer::class.java)!!
        val rotated = "%PDF-1.4 rotated".toByteArray()
        rotateAndAnswer(viewer) { it.write(Base64.encodeToString(rotated, Base64.NO_WRAP)); it.finish(true) }
        assertArrayEquals(rotated, viewer.file.readBytes())
        assertArrayEquals("%PDF-1.4\n".toByteArray(), file.readBytes())
    }

    @Test
    @Config(shadows = [LastWebView::class])
    fun aRotationThatFailsKeepsTheFileAndSaysSo() {
        val file = download("scan.pdf").apply { writeBytes("%PDF-1.4\n".toByteArray()) }
        val viewer = open(file).get().content.find(ThumbnailRenderer::class.java)!!
        rotateAndAnswer(viewer) { it.finish(false) }
        assertEquals(app.getString(R.string.rotate_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(file, viewer.file)
    }

    @Test
    @Config(shadows = [LastWebView::class])
    fun rotatingThePdfKeepsThePageBeingRead() {
        // The document service stands in with ten pages; PdfView needs an activity context's display.
        System.setProperty("robolectric.createActivityContexts", "true")
        try {
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PdfDocumentServiceImpl::class.java), TenPages())
            val file = download("scan.pdf").apply { writeBytes("%PDF-1.4\n".toByteArray()) }
            val activity = Robolectric.buildActivity(DesktopFilePreviewActivity::class.java, Intent(app, DesktopFilePreviewActivity::class.java).putExtra("path", file.path)).setup().get()
            // The window manager shows the window, as on a device (PdfView loads its pages only then).
            (activity.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
            val viewer = activity.content.find(ThumbnailRenderer::class.java)!!
            idleUntil { viewer.pages.pdfDocument != null }
            viewer.pages.scrollToPage(6)
            idleUntil { viewer.pages.firstVisiblePage == 6 }
            val shown = viewer.pages.pdfDocument
            rotateAndAnswer(viewer) { it.write(Base64.encodeToString("%PDF-1.4 rotated".toByteArray(), Base64.NO_WRAP)); it.finish(true) }
            idleUntil { viewer.pages.pdfDocument !== shown && viewer.pages.firstVisiblePage == 6 }
            assertEquals(6, viewer.pages.firstVisiblePage)
        } finally {
            System.clearProperty("robolectric.createActivityContexts")
        }
    }

    /** The rotation page's requests and bridge calls, as the page makes them (it runs pdf-lib). */
    @Test
    fun theRotationPageGetsTheSourceAndItsResultIsWrittenThroughTheBridge() {
        val source = File(app.cacheDir, "source.pdf").apply { writeBytes("%PDF-1.4 source".toByteArray()) }
        val target = File(app.cacheDir, "rotated.pdf")
        val output = PdfRotationOutput(target)
        val client = PdfRotationWebClient(app, source, output, 90)
        fun get(path: String) = client.shouldInterceptRequest(WebView(app), request("https://appassets.androidplatform.net/pdf-rotation/$path"))!!
        assertTrue(get("index.html").data.reader().readText().contains("rotate.js"))
        assertTrue(get("rotate.js").data.reader().readText().contains("function rotatePdf"))
        assertArrayEquals(source.readBytes(), get("original.pdf").data.readBytes())
        assertEquals(404, get("other.js").statusCode)

        val rotated = "%PDF-1.4 rotated".toByteArray()
        assertTrue(output.write(Base64.encodeToString(rotated, 0, 8, Base64.NO_WRAP)))
        assertTrue(output.write(Base64.encodeToString(rotated, 8, rotated.size - 8, Base64.NO_WRAP)))
        output.finish(true)
        output.close()
        assertTrue(runBlocking { output.finished.await() })
        assertArrayEquals(rotated, target.readBytes())
        // A late chunk after the outcome is refused.
        assertEquals(false, output.write("AAAA"))
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}

/** The PDF library's document service with any file as ten pages of 600 x 800. */
class TenPages : PdfDocumentRemote.Stub(), PdfDocumentRemote by PdfDocumentRemote.Default() {
    override fun openPdfDocument(pfd: ParcelFileDescriptor?, password: String?) = 0
    override fun numPages() = 10
    override fun getPageDimensions(page: Int) = Dimensions(600, 800)
    override fun getInterfaceVersion() = PdfDocumentRemote.VERSION
}

/** Keeps the WebView that was given a client last (the rotation page's, made inside PdfRotator). */
@Implements(WebView::class)
class LastWebView : ShadowWebView() {
    @RealObject lateinit var real: WebView

    @Implementation
    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(client)
        last = real
    }

    companion object {
        var last: WebView? = null
    }
}
