/*
 * Shows a local file, either in an in-app PDF viewer or as text rendered into an HTML template
 * inside a WebView. onCreate reads the path, an optional location JSON and an optional
 * meeting-highlight name from the intent, then rejects any file outside the directory its source
 * writes to. It then branches on the display name's extension. Non-PDF files get a toolbar with an
 * Open action and a WebView, filled off the main thread and optionally marking the referenced
 * lines found by findLineRange; if that fails, the file is handed off externally. PDFs go to
 * ThumbnailRenderer. For desktop downloads, onResume closes the screen once the default instance
 * request differs from the one captured at start.
 */
package ai.brironex.ui.viewer

import ai.brironex.R
import ai.brironex.recording.MeetingHighlightFileProvider
import android.content.ClipData
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.gyf.immersionbar.ImmersionBar
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.AppUtils2
import unnamed.ColumnIndex
import unnamed.ContentSource
import unnamed.HostActivity
import unnamed.InstanceCache
import unnamed.LocationParser
import unnamed.MaterialLocation
import unnamed.NoticeType
import unnamed.SyncSettings
import unnamed.ThumbnailRenderer
import unnamed.ToastUtils
import unnamed.VideoPlayerView

/**
 * Previews a file downloaded from the desktop app or a meeting highlight. PDFs open in an
 * in-app viewer; other files get a toolbar with an action to open them externally.
 */
class DesktopFilePreviewActivity : HostActivity() {
    /**
     * Holds the PDF renderer so onDestroy can release it; it stays null on the WebView path.
     */
    private var previewView: ThumbnailRenderer? = null
    private var mediaPlayer: VideoPlayerView? = null
    private var playbackPosition = 0
    private lateinit var file: File
    /**
     * Set only for desktop downloads, from the instance fetched in onCreate; onResume compares it
     * with the current default request.
     */
    private var activeProfile: SyncSettings? = null
    private lateinit var displayName: String
    private var location: MaterialLocation? = null
    /**
     * Decided solely by whether the highlight-name extra is present; it selects the allowed
     * directory, the error messages and the share path.
     */
    private var isMeetingHighlight = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playbackPosition = savedInstanceState?.getInt(KEY_MEDIA_POSITION) ?: 0

        // A missing path extra yields File(""), which fails the isFile check below, so the
        // activity finishes.
        file = File(intent.getStringExtra(EXTRA_PATH).orEmpty())
        // The location JSON is wrapped under a "location" key before parsing; malformed JSON or
        // any parse error leaves location null, so the preview opens without line marking.
        location =
            runCatching {
                intent.getStringExtra(EXTRA_LOCATION)?.let { locJson ->
                    LocationParser.parseLocation(JSONObject().put("location", JSONObject(locJson)), false)
                }
            }.getOrNull()
        isMeetingHighlight = intent.getStringExtra(EXTRA_MEETING_HIGHLIGHT_NAME) != null
        // displayName drives both the toolbar title and the extension, so a highlight's name
        // extra, not its stored file name, decides whether it is treated as a PDF.
        displayName = intent.getStringExtra(EXTRA_MEETING_HIGHLIGHT_NAME) ?: file.name

        // The file must lie inside the directory its source writes to.
        val allowedDir =
            if (isMeetingHighlight) {
                File(filesDir, "recordings/meeting-highlights")
            } else {
                // Fetching the instance also records its settings in activeProfile; downloads are
                // confined to that instance's cacheDir.
                InstanceCache.getOrCreate(this, InstanceCache.defaultRequest()).context.also {
                    activeProfile = it.settings
                }.let { File(it.cacheDir, "desktop-downloads") }
            }
        val safe =
            runCatching {
                // Canonical paths resolve "..", and the trailing separator stops a sibling
                // directory from passing the prefix test: with allowed /c/desktop-downloads, the
                // file /c/desktop-downloads2/a.md fails. An IOException from canonicalPath maps to
                // false.
                file.isFile && file.canonicalPath.startsWith(allowedDir.canonicalPath + File.separator)
            }.getOrDefault(false)
        if (!safe) {
            if (isMeetingHighlight) {
                Toast.makeText(this, R.string.meeting_highlight_share_error, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(applicationContext, R.string.error_failed_to_download_file, Toast.LENGTH_LONG).show()
            }
            finish()
            return
        }

        // Every extension other than "pdf", including an empty one, takes the WebView path.
        if (extension != "pdf") {
            val root =
                LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    fitsSystemWindows = true
                    setBackgroundColor(getColor(R.color.backgroundColor))
                }
            root.addView(
                MaterialToolbar(this, null).apply {
                    title = displayName
                    setTitleTextAppearance(context, R.style.BrironexTextSemibold18)
                    setTitleTextColor(getColor(R.color.fontPrimaryDark))
                    setNavigationIcon(R.drawable.arrow_left)
                    setNavigationContentDescription(getString(R.string.common_back_to_files))
                    setNavigationOnClickListener { finish() }
                    menu.add(R.string.common_open).apply {
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        setOnMenuItemClickListener {
                            openFile()
                            true
                        }
                    }
                },
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (56 * resources.displayMetrics.density).toInt(),
                ),
            )
            setContentView(root)
            ImmersionBar
                .with(this, false)
                .statusBarColor(R.color.backgroundColor)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.backgroundColor)
                .navigationBarDarkIcon(true)
                .init()
            // Audio and video play in a VideoPlayerView below the toolbar (a VideoView for video),
            // from the position saved with the screen.
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension).orEmpty()
            if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                mediaPlayer = VideoPlayerView(this, file, mime.startsWith("video/"), playbackPosition, lifecycleScope)
                root.addView(mediaPlayer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
                ColumnIndex.applySystemBarsInsets(root)
                return
            }
            // File reading runs on Dispatchers.IO and the view work runs back on the lifecycle
            // scope, which is cancelled if the activity is destroyed first.
            lifecycleScope.launch {
                val html =
                    withContext(Dispatchers.IO) {
                        // Any read or build error becomes a failed Result, which leads to
                        // showFallback below.
                        runCatching {
                            // An image (SUPPORTED_EXTENSIONS) is shown as itself, its bytes in a data URL, not read as text.
                            if (mime.startsWith("image/")) return@runCatching VIEWER_HTML.replace("__MARKDOWN_PLACEHOLDER__",
                                "<img style=\"max-width:100%\" src=\"data:$mime;base64,${Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)}\">")
                            val text = file.readText()
                            val markdown =
                                if (location != null) {
                                    // For meeting highlights requireLineBreak is true, so the
                                    // marked range must end in a line break.
                                    val range = findLineRange(this@DesktopFilePreviewActivity, text, isMeetingHighlight)
                                    // findLineRange returns start until pos, so range.last is the
                                    // final character of the marked lines. If no range is found,
                                    // the escaped text is used without the mark script.
                                    if (range != null) {
                                        SEARCH_MARK_SCRIPT + HighlightOptions.injectSelectionHighlight(TextUtils.htmlEncode(text), TextUtils.htmlEncode(text.substring(0, range.first)).length, TextUtils.htmlEncode(text.substring(0, range.last + 1)).length - 1)
                                    } else {
                                        TextUtils.htmlEncode(text)
                                    }
                                } else {
                                    TextUtils.htmlEncode(text)
                                }
                            // This neutralises sequences that would close a script block, open an
                            // HTML comment or end a CDATA section, so the text cannot end its
                            // enclosing element early. Because of ignoreCase, "</SCRIPT>" also
                            // becomes "<\/SCRIPT>".
                            val safeMarkdown =
                                markdown
                                    .replace("</script", "<\\/script", ignoreCase = true)
                                    .replace("<!--", "<\\!--")
                                    .replace("]]>", "]]\\>")
                            // This escapes text for a JavaScript template literal. Backslashes are
                            // doubled first so that the backslashes added later for backticks and
                            // "${" are not doubled again; for example, a`b becomes a\`b.
                            val md = markdown.replace("\\", "\\\\").replace("`", "\\`").replace("\${", "\\\${")
                            // Each placeholder gets its own escaping: safeMarkdown for the HTML
                            // slot and md for the JavaScript slot.
                            VIEWER_HTML.replace("__MARKDOWN_PLACEHOLDER__", safeMarkdown).replace("__MARKDOWN_JS_PLACEHOLDER__", md)
                        }
                    }
                html.onSuccess {
                    // The banner is added whenever a location was given, but it is visible only
                    // for highlights; for downloads it is GONE and takes no space.
                    if (location != null) {
                        root.addView(
                            TextView(this@DesktopFilePreviewActivity).apply {
                                text = getString(R.string.referenced_in_file)
                                textSize = 11f
                                setTextColor(getColor(R.color.fontPrimary))
                                gravity = android.view.Gravity.CENTER_VERTICAL or android.view.Gravity.CENTER_HORIZONTAL
                                setBackgroundColor(getColor(if (isMeetingHighlight) R.color.backgroundColorAlter else R.color.backgroundColor))
                                setPadding(
                                    resources.getDimensionPixelSize(R.dimen.common_get_started_margin),
                                    resources.getDimensionPixelSize(R.dimen.space_xs),
                                    resources.getDimensionPixelSize(R.dimen.common_get_started_margin),
                                    resources.getDimensionPixelSize(R.dimen.space_xs),
                                )
                                visibility = if (isMeetingHighlight) View.VISIBLE else View.GONE
                            },
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                resources.getDimensionPixelSize(R.dimen.space_xxl),
                            ),
                        )
                    }
                    root.addView(
                        WebView(this@DesktopFilePreviewActivity).apply {
                            // JavaScript runs the template's scripts. Network loads are blocked,
                            // windows cannot be opened automatically, and a plain WebViewClient
                            // keeps any navigation inside the WebView.
                            settings.javaScriptEnabled = true
                            settings.javaScriptCanOpenWindowsAutomatically = false
                            settings.blockNetworkLoads = true
                            webViewClient = WebViewClient()
                            isVerticalScrollBarEnabled = true
                            // Zero height with weight 1 makes the WebView fill the space left
                            // below the toolbar and the banner.
                            layoutParams =
                                LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    0,
                                    1f,
                                )
                            loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
                        },
                    )
                    // Insets are applied only after every child has been added to root.
                    ColumnIndex.applySystemBarsInsets(root)
                }.onFailure {
                    // Hands the file off externally, then closes this screen, whose toolbar alone
                    // would be empty.
                    showFallback()
                    finish()
                }
            }
            // This return keeps the PDF setup below from running for non-PDF files.
            return
        }
        // When ColumnIndex.isPdfSupported() is false, the PDF is handed off through showFallback
        // instead.
        if (!ColumnIndex.isPdfSupported()) {
            showFallback()
            finish()
            return
        }

        // Only the PDF path goes edge to edge; the WebView path colours the bars with ImmersionBar
        // instead.
        enableEdgeToEdge()

        // Only highlights get a content URI for the renderer's share action; if toContentUri
        // rejects the file, an error toast shows and the activity ends. Downloads pass null.
        val contentUri =
            if (isMeetingHighlight) {
                try {
                    MeetingHighlightFileProvider.toContentUri(file, displayName)
                } catch (e: IllegalArgumentException) {
                    Toast.makeText(this, R.string.meeting_highlight_share_error, Toast.LENGTH_LONG).show()
                    finish()
                    return
                }
            } else {
                null
            }
        // The viewer's back action closes this screen.
        val onPdfAction = { finish() }
        val pdfView =
            ThumbnailRenderer(
                this,
                file,
                ContentSource.KNOWLEDGE,
                onPdfAction,
                customTitle = displayName,
                shareUri = contentUri,
                initialPage = location?.page,
            )
        previewView = pdfView
        setContentView(pdfView)
        // Back presses go to the renderer's back action before the activity handles them.
        onBackPressedDispatcher.addCallback(this) { pdfView.goBack() }

        lifecycleScope.launch {
            pdfView.loadPdf()
        }
    }

    /**
     * The text after the last dot, lowercased with Locale.ROOT: "Report.PDF" gives "pdf", and
     * "README" gives "" because the default applies when there is no dot.
     */
    private val extension: String
        get() = displayName.substringAfterLast('.', "").lowercase(Locale.ROOT)

    private fun openFile() {
        // An unknown extension falls back to the generic binary MIME type.
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
        if (isMeetingHighlight) {
            // Highlights are sent through a chooser. The ClipData and the read-grant flag let the
            // receiving app read the content URI.
            val uri = MeetingHighlightFileProvider.toContentUri(file, displayName)
            val name = displayName
            startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).apply {
                        type = mime
                        putExtra(Intent.EXTRA_STREAM, uri)
                        clipData = ClipData.newRawUri(name, uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    },
                    name,
                ),
            )
        } else {
            // Desktop downloads are handed to AppUtils2.shareFile with the same MIME type and
            // name.
            AppUtils2.shareFile(this, file, mime, displayName)
        }
    }

    /**
     * For highlights this shows only an error toast. Otherwise it shows the referenced_in_file
     * text as a toast when a location was given, then opens the file externally.
     */
    private fun showFallback() {
        if (isMeetingHighlight) {
            Toast.makeText(this, R.string.meeting_highlight_share_error, Toast.LENGTH_LONG).show()
            return
        }
        if (location != null) {
            Toast.makeText(this, R.string.referenced_in_file, Toast.LENGTH_LONG).show()
        }
        openFile()
    }

    override fun onDestroy() {
        // Players are released and cleared before super.onDestroy.
        mediaPlayer?.release()
        mediaPlayer = null
        previewView?.release()
        previewView = null
        super.onDestroy()
    }

    override fun onPause() {
        mediaPlayer?.let {
            // The position is stored both here and in the player's savedPosition before pausing,
            // so onSaveInstanceState and a resumed player agree.
            playbackPosition = it.getPlaybackPosition()
            it.savedPosition = it.getPlaybackPosition()
            it.player?.pause()
            it.updatePlayButton()
        }
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The live player's position is preferred; without a player, the last stored value is
        // saved.
        outState.putInt(KEY_MEDIA_POSITION, mediaPlayer?.getPlaybackPosition() ?: playbackPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // activeProfile is null for highlights, so only downloads are checked. If the default
        // request has changed since onCreate, the file belongs to another instance's cache and the
        // screen closes.
        activeProfile?.let { if (it != InstanceCache.defaultRequest()) finish() }
    }

    companion object {
        private const val EXTRA_PATH = "path"
        private const val EXTRA_LOCATION = "location"
        private const val EXTRA_MEETING_HIGHLIGHT_NAME = "meetingHighlightName"
        private const val KEY_MEDIA_POSITION = "mediaPosition"

        /**
         * Whether this screen shows the file itself: a PDF, or a type it renders
         * (SUPPORTED_EXTENSIONS); a requested line is then marked or reported by the screen.
         */
        @Suppress("UNUSED_PARAMETER")
        fun isEmbeddablePreview(name: String, hasLine: Boolean): Boolean {
            val extension = name.substringAfterLast('.', "").lowercase(Locale.ROOT)
            return extension == "pdf" || extension in SUPPORTED_EXTENSIONS
        }
        /**
         * "\r\n" comes first so a CRLF pair counts as one break; a lone CR, LF, U+2028 or U+2029
         * each count as one as well.
         */
        val LINE_BREAK_REGEX = Regex("\r\n|[\r\n\u2028\u2029]")

        /**
         * Character range covering the lines of the current location in [s], or null when the
         * lines are not in the text. With [requireLineBreak] the last line must end in a line break.
         */
        private fun findLineRange(activity: DesktopFilePreviewActivity, s: String, requireLineBreak: Boolean): IntRange? {
            // Lines are 1-based. A missing endLine means a single line; an endLine below startLine
            // gives an empty range at the start of startLine.
            val location = activity.location ?: return null
            val startLine = location.line ?: return null
            val endLine = location.endLine ?: startLine
            val matches = LINE_BREAK_REGEX.findAll(s).iterator()
            var pos = 0
            repeat(startLine - 1) {
                if (!matches.hasNext()) return null
                pos = matches.next().range.last + 1
            }
            val start = pos
            for (line in startLine..endLine) {
                // A line that would start at or past the end, as after a trailing break, means the
                // location is not in the text.
                if (pos >= s.length) return null
                if (matches.hasNext()) {
                    pos = matches.next().range.last + 1
                } else if (line == endLine && !requireLineBreak) {
                    pos = s.length
                } else {
                    return null
                }
            }
            return start until pos
        }

        /**
         * Shows the referenced_in_file text as a warning notice for 2500 ms.
         */
        private fun showWarningToast(activity: DesktopFilePreviewActivity) {
            val context = activity
            val message = activity.getString(R.string.referenced_in_file)
            ToastUtils.showTimedToast(context, NoticeType.WARNING, message, 2500)
        }

        /**
         * Put before marked text: nothing, since the text's escaping turns a closing script tag here into
         * text, and the unclosed script then hid the whole page; VIEWER_HTML's own script scrolls to the first mark.
         */
        private const val SEARCH_MARK_SCRIPT = ""

        /** The page the text is shown in, as written, with its line breaks; it scrolls the marked lines (the first mark) into view once loaded. */
        private const val VIEWER_HTML =
            "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<style>body{margin:16px;font:15px/1.6 sans-serif;color:#1f1f1f;white-space:pre-wrap;overflow-wrap:anywhere}mark{background:#fff59d}</style>" +
                "<script>addEventListener('DOMContentLoaded',function(){var m=document.querySelector('mark');if(m)m.scrollIntoView({block:'center'})})</script>" +
                "</head><body>__MARKDOWN_PLACEHOLDER__</body></html>"

        val SUPPORTED_EXTENSIONS = setOf("txt", "md", "markdown", "csv", "json", "log", "png", "jpg", "jpeg", "webp", "gif", "bmp")

        /**
         * Whether the preview shows a file of this type: the MIME subtype or extension after the
         * last slash or dot is one of SUPPORTED_EXTENSIONS, or a PDF unless excludePdf.
         */
        fun isSupported(type: String, excludePdf: Boolean): Boolean {
            val extension = type.substringAfterLast('/').substringAfterLast('.').lowercase(Locale.ROOT)
            return extension in SUPPORTED_EXTENSIONS || (!excludePdf && extension == "pdf")
        }

        /** Previews a meeting highlight (a file of files/recordings/meeting-highlights) shown as name. */
        fun start(activity: Activity, file: File, name: String) {
            activity.startActivity(Intent(activity, DesktopFilePreviewActivity::class.java)
                .putExtra(EXTRA_PATH, file.path).putExtra(EXTRA_MEETING_HIGHLIGHT_NAME, name))
        }
    }
}
