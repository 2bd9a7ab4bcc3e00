/*
 * Asks a remote host to convert a presentation into an editable HTML page, downloads that page
 * through the session returned by onLoadingPermission, and embeds its images and fonts as base64
 * data URIs. It then checks that the remote presentation still matches the expected one and writes
 * the HTML over the target file. ensureEditableHtml drives the whole flow. fetchBytes performs
 * each cookie-authenticated GET, and buildLocalHtmlUrl turns the returned file path into a URL
 * under the session's base URL.
 */
package unnamed

import android.util.Base64
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

// Matches src/href attributes and CSS url(...) references; the address is in group 1 or group 2.
val assetUrlPattern = Regex("(?:\\b(?:src|data-krl-3d-edge-source)=|<image\\b[^>]*?\\s(?:xlink:)?href=)\"([^\"]+)\"|\\burl\\(\\s*['\"]?([^'\"\\s)]+)['\"]?\\s*\\)")

val mimeTypes = mapOf(
    "avif" to "image/avif",
    "gif" to "image/gif",
    "jpeg" to "image/jpeg",
    "jpg" to "image/jpeg",
    "png" to "image/png",
    "svg" to "image/svg+xml",
    "webp" to "image/webp",
    "otf" to "font/otf",
    "ttf" to "font/ttf",
    "woff" to "font/woff",
    "woff2" to "font/woff2"
)

/**
 * With redirects disabled, a 3xx reply fails the isSuccessful check in fetchBytes instead of being
 * followed, and each whole call is limited to 30 seconds.
 */
val httpClient: OkHttpClient = OkHttpClient.Builder()
    .followRedirects(false)
    .followSslRedirects(false)
    .callTimeout(30, TimeUnit.SECONDS)
    .build()

/**
 * Returns null only when the conversion reply code is not 200 (optInt gives 0 when it is absent).
 * A failed check or request throws, so nothing is written in that case.
 */
suspend fun ensureEditableHtml(
    cursor: PresentationSource,
    onLoadingAvatar: PresentationMode,
    remoteSource: RemoteSource,
    loadingError: String,
    file: File,
    function: suspend () -> DesktopRemoteClient,
    onLoadingPermission: suspend (String, String) -> ServerEndpoint
): String? {
    // The temporary file is created in this same directory so that the final rename never crosses
    // directories; a file without a parent throws here.
    val resultDir = checkNotNull(file.parentFile)
    val client = function()

    val payload = JSONObject()
        .put("pptxPath", remoteSource.path)
        .put("htmlPath", "")

    val response = client.invokeRemoteWeb(
        desktopId = remoteSource.host,
        channel = "mainAPI.pptEnsureEditableHtml",
        args = JSONArray().put(payload),
        timeoutMs = 120_000L,
        operationId = loadingError
    )

    if (response.optInt("code") != 200) return null

    val htmlPath = response.getJSONObject("data").getString("htmlPath")
    val wsConfig = onLoadingPermission(remoteSource.host, loadingError)

    val html = try {
        val url = buildLocalHtmlUrl(wsConfig.baseUrl, htmlPath)
        val cookie = "${wsConfig.cookieName}=${wsConfig.cookieValue}"
        val page = String(fetchBytes(url, cookie, true), Charsets.UTF_8)
        // Rejects any page that lacks the expected markers, so a wrong or error page is never
        // inlined.
        check(page.contains("<head>") && page.contains("class=\"krl-page-wrap\""))

        val fetchAsset = { assetUrl: HttpUrl -> fetchBytes(assetUrl, cookie, false) }
        // Caches data URIs by resolved URL, so an asset referenced twice is fetched only once.
        val inlinedAssets = LinkedHashMap<String, String>()
        // Embeds referenced images and fonts as data URIs so the page works offline.
        val inlined = assetUrlPattern.replace(page) { match ->
            val reference = match.groupValues[1].ifEmpty { match.groupValues[2] }
            // Relative references resolve against the page URL; an unparseable reference gives
            // null and is left as is.
            val assetUrl = url.resolve(reference)
            // For example, "fonts/A.WOFF2?v=3" gives "woff2", while "logo" gives "" and no MIME
            // type, so the match stays unchanged.
            val extension = reference.substringBefore('?').substringAfterLast('.', "").lowercase()
            val mimeType = mimeTypes[extension]
            if (assetUrl == null || mimeType == null || assetUrl.scheme != url.scheme ||
                assetUrl.host != url.host || assetUrl.port != url.port
            ) {
                match.value
            } else {
                val dataUri = inlinedAssets.getOrPut(assetUrl.toString()) {
                    "data:$mimeType;base64," + Base64.encodeToString(fetchAsset(assetUrl), Base64.NO_WRAP)
                }
                match.value.replace(reference, dataUri)
            }
        }
        wsConfig.checkAlive()
        inlined
    } finally {
        // NonCancellable lets close run even after the coroutine is cancelled.
        withContext(NonCancellable + Dispatchers.IO) {
            wsConfig.close()
        }
    }

    // Make sure the presentation on the remote side is still the one that was requested.
    val remoteHash = client.fetchFileVersion(remoteSource.desktop, remoteSource.path, loadingError)?.sha256
    // A remote hash is compared directly. Without one and without a revision, the file is
    // downloaded and hashed. Otherwise the revisions are compared.
    if (remoteHash != null) {
        check(remoteHash == cursor.hash)
    } else if (cursor.revision == null) {
        val tempPptx = File(resultDir, "${UUID.randomUUID()}.pptx")
        try {
            client.downloadRemoteFile(remoteSource.host, remoteSource.path, tempPptx, loadingError)
            check(RemoteDesktopUtils.computeFileDigest(tempPptx).sha256 == cursor.hash)
        } finally {
            tempPptx.delete()
        }
    } else {
        check(client.fetchFileVersion(remoteSource.desktop, remoteSource.path, loadingError)?.revision == cursor.revision)
    }
    // The account is checked once more before the page is written.
    client.checkAccount()

    // Writing to a temp file and then renaming it keeps the target from ever being half-written;
    // after a successful rename, the delete finds nothing to remove.
    val tempFile = File.createTempFile("office-preview-", ".tmp", resultDir)
    try {
        tempFile.writeText(html)
        check(tempFile.renameTo(file))
    } finally {
        tempFile.delete()
    }
    return html
}

@Throws(IOException::class)
fun fetchBytes(url: HttpUrl, cookie: String, expectHtml: Boolean): ByteArray {
    val req = Request.Builder()
        .url(url)
        .header("Cookie", cookie)
        .build()

    httpClient.newCall(req).execute().use { r ->
        val body = checkNotNull(r.body)
        check(r.isSuccessful)

        // Asset responses skip the content-type check; only the page must be text/html.
        if (!expectHtml) return body.bytes()

        val type = body.contentType()
        check(type != null && type.type == "text" && type.subtype == "html")

        return body.bytes()
    }
}

fun buildLocalHtmlUrl(host: String, path: String): HttpUrl {
    val normalized = path.replace('\\', '/')
    val segments = normalized.split('/').filter { it.isNotEmpty() }
    require(segments.isNotEmpty())
    // Blank segments are dropped and dot segments are refused, so the path cannot step outside the
    // fixed prefix.
    require(segments.none { it == "." || it == ".." })
    // Only absolute paths: Unix style or starting with a drive letter.
    require(normalized.startsWith('/') || segments.first().contains(':'))

    val url = host.toHttpUrl().newBuilder()
    url.addPathSegments("/api/brironex/assets/local-html/".drop(1))
    segments.forEach { url.addPathSegment(it) }

    return url.build()
}
