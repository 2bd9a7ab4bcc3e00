/*
 * Fetches a remote file's JSON metadata and, when it describes a PDF with a positive current
 * version, downloads that version into its own random subdirectory of downloadDir. downloadPdf
 * drives the flow: one requestWithAuth call reads the metadata, then downloadToTempFile uses
 * requestWithAuth again to copy the bytes. requestWithAuth turns OkHttp's callback-based call into
 * a suspending call, sends the bearer token on every request, and lets the caller parse the
 * response while it is still open.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class PdfDownloader(
    private val downloadDir: File,
    private val httpClient: OkHttpClient,
) {

    /**
     * 下载远端 application/pdf 文件的当前版本。
     * - 仅当远端返回 mime_type == application/pdf 时继续，否则返回 null
     * - current_version <= 0 视为“无可下载版本”，抛出异常
     */
    suspend fun downloadPdf(baseUrl: String, authToken: String): File? {
        // The body is read and parsed inside the callback, before the response is closed; a body
        // that is not JSON fails here with the parse exception.
        val meta = requestWithAuth(
            url = baseUrl,
            authToken = authToken,
        ) { response ->
            JSONObject(response.body!!.string())
        }

        // optString yields an empty string when mime_type is absent, so a missing field also ends
        // in the null return below.
        val mime = meta.optString("mime_type")
        if (mime != "application/pdf") return null

        // getInt throws if current_version is missing or not a number, so bad metadata fails
        // instead of returning null.
        val currentVersion = meta.getInt("current_version")
        if (currentVersion <= 0) {
            throw IOException("The PDF does not have a downloadable version")
        }

        val downloadUrl = "$baseUrl/download?version=$currentVersion"
        val fileName = meta.getString("name")

        return downloadToTempFile(
            url = downloadUrl,
            authToken = authToken,
            fileName = fileName,
        )
    }

    /** The file that the last invoke downloaded (the embed bridge's current PDF). */
    var currentPdf: File? = null

    /** The embed bridge's fetcher: one version's download URL, the bearer token and the file name. */
    suspend operator fun invoke(url: String, authToken: String, fileName: String): File =
        downloadToTempFile(url, authToken, fileName).also { currentPdf = it }

    suspend fun <T> requestWithAuth(
        url: String,
        authToken: String,
        parse: (Response) -> T,
    ): T = suspendCancellableCoroutine { cont ->
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $authToken")
            .build()
        val call = httpClient.newCall(request)
        // Cancelling the coroutine cancels the HTTP call; a later resume on the already-cancelled
        // continuation is ignored.
        cont.invokeOnCancellation { runCatching { call.cancel() } }
        call.enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    cont.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    runCatching {
                        // use closes the response after parse returns or throws, so parse must
                        // consume everything it needs inside the lambda.
                        response.use {
                            if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                            parse(it)
                        }
                    }.onSuccess { result ->
                        if (!cont.isCompleted) {
                            cont.resume(result)
                        }
                    }.onFailure { e ->
                        if (!cont.isCompleted) {
                            cont.resumeWithException(e)
                        }
                    }
                }
            },
        )
    }

    /** 下载到随机命名的子目录并返回该文件；失败时删除该子目录。 */
    suspend fun downloadToTempFile(
        url: String,
        authToken: String,
        fileName: String,
    ): File {
        val tempDir = File(downloadDir, UUID.randomUUID().toString())
        try {
            // mkdirs also returns false when the directory already exists, so a UUID collision
            // fails here as well.
            if (!tempDir.mkdirs()) {
                error("Cannot create the download directory")
            }
            val tempFile = File(tempDir, CommonUtils.sanitizeFileName(fileName))
            val result = requestWithAuth(url, authToken) { response ->
                response.body!!.byteStream().use { input ->
                    tempFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                tempFile
            }
            return result
        } catch (e: Throwable) {
            // Any failure, including cancellation, deletes the subdirectory and any partial file,
            // then rethrows the original error.
            tempDir.deleteRecursively()
            throw e
        }
    }

}
