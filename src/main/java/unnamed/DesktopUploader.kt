/*
 * Receives file uploads in chunks and forwards finished files to a server endpoint. A begin
 * request checks the metadata and creates a temp file. Append requests add Base64 chunks at the
 * current end of that file. A finish request posts the file and, unless told not to, asks the
 * desktop to import it as notes. Uploads are keyed by upload id in a shared map, and each entry's
 * job marks a running append or finish so that a cancel can stop it. sendFile posts a whole local
 * file in one step through the same uploadFile path.
 */
package unnamed

import ai.brironex.data.sync.FileTimes
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

import android.util.Base64
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import org.json.JSONArray
import org.json.JSONObject

class DesktopUploader(
    val tempDir: File,
    val boundDesktopIdProvider: () -> String,
    val uploadFinisher: suspend (String, String) -> ServerEndpoint,
) {
    /**
     * Insertion-ordered map; entries are added only by begin and removed by cancel or by the end
     * of a finish.
     */
    val uploads = LinkedHashMap<String, UploadEntry>()
    val httpClient =
        OkHttpClient.Builder()
                .apply {
                    followRedirects(false)
                    followSslRedirects(false)
                    writeTimeout(30, TimeUnit.MINUTES)
                    readTimeout(30, TimeUnit.MINUTES)
                }
                .build()

    /**
     * Cancels any running append or finish, then deletes the temp file; an unknown id does
     * nothing.
     */
    fun removeUpload(uploadId: String) {
        uploads.remove(uploadId)?.run {
            job?.cancel()
            file.delete()
        }
    }

    /**
     * Every action needs upload_id. A failed require throws IllegalArgumentException, and an id
     * that is not in the map throws IllegalStateException with "upload_not_found".
     */
    suspend fun handleUploadRequest(
        action: String,
        request: JSONObject,
    ): JSONObject {
        val uploadId = request.getString("upload_id")
        if (action == "cancelDesktopUpload") {
            removeUpload(uploadId)
            return JSONObject()
        }

        if (action == "beginDesktopUpload") {
            require(uploadId !in uploads)
            // The bound id is stored in the entry and checked again on every later action, so
            // changing the binding makes the upload unusable.
            require(request.getString("bound_desktop_id") == boundDesktopIdProvider())
            val desktopId = request.getString("desktop_id")
            require(!desktopId.isBlank() && !boundDesktopIdProvider().isBlank())
            val name = request.getString("name")
            require(!name.isBlank() && !name.contains('\u0000'))
            val mimeType = request.optString("mime_type")
            require(mimeType.all { it != '\r' && it != '\n' })
            // Example: 1048576.0 passes, while 1.5 fails because toLong gives 1 and 1.0 differs
            // from 1.5; negative sizes fail the range check.
            request.getDouble("size").let { size ->
                val sizeLong = size.toLong()
                // At most 100 MiB, given as a whole number
                require(sizeLong.toDouble() == size && sizeLong in 0L..100L * 1024 * 1024)
            }
            // The whole request is kept as the entry's metadata; size is read back with getLong,
            // which is exact because it was checked to be whole.
            uploads[uploadId] = UploadEntry(File.createTempFile("desktop-upload-", ".tmp", tempDir), request)
            return JSONObject().put("upload_id", uploadId)
        }

        val entry = uploads[uploadId] ?: error("upload_not_found")
        val file = entry.file
        val json = entry.json
        val boundDesktopId = json.getString("bound_desktop_id")
        // A non-null job means an append or finish is already running on this upload, so a second
        // concurrent call is refused.
        require(
            boundDesktopId == boundDesktopIdProvider() &&
                entry.job == null,
        )
        val sizeLong = json.getLong("size")
        if (action == "appendDesktopUpload") {
            val data = request.getString("data")
            // 1398104 is the Base64 length of 1 MiB
            require(
                data.length <= 1_398_104 &&
                    request.getDouble("offset") == file.length().toDouble(),
            )
            // Recorded so that removeUpload can cancel this append.
            entry.job = coroutineContext[Job]
            try {
                withContext(Dispatchers.IO) {
                    val bytes = Base64.decode(data, Base64.DEFAULT)
                    // Checked on decoded bytes so the file never grows past the declared size.
                    require(entry.file.length() + bytes.size <= sizeLong)
                    entry.file.appendBytes(bytes)
                }
            } finally {
                entry.job = null
                // If a cancel removed the entry during the append, its file is deleted again here.
                if (uploads[uploadId] !== entry) {
                    file.delete()
                }
            }
            return JSONObject()
        }

        // Any other action is rejected, and finish needs exactly the declared number of bytes.
        require(action == "finishDesktopUpload" && file.length() == sizeLong)
        entry.job = coroutineContext[Job]
        try {
            // The endpoint is closed in the inner finally, whatever the outcome.
            val endpoint = uploadFinisher(json.getString("desktop_id"), boundDesktopId)
            try {
                val cookie = "${endpoint.cookieName}=${endpoint.cookieValue}"
                val path = uploadFile(endpoint, file, json.getString("name"), json.optString("mime_type"), null)
                endpoint.checkAlive()
                // Defaults to importing; when false, the result has the path and an empty notes
                // array.
                if (!request.optBoolean("import_as_note", true)) {
                    require(boundDesktopIdProvider() == boundDesktopId)
                    return JSONObject().put("path", path).put("notes", JSONArray())
                }
                val syncArgs =
                    JSONObject()
                        .put("syncMode", "presetFolder")
                        .put("files", JSONArray().put(path))
                        .put("parseIntent", "user-requested")
                val message =
                    JSONObject()
                        .put("type", "invoke")
                        .put("id", uploadId)
                        .put("channel", "mainAPI.IPC_MAIN_START_SYNC_FILE")
                        .put("args", JSONArray().put(syncArgs))
                // Let the desktop import the file as notes, waiting up to 30 minutes
                val importedNotes: JSONArray =
                    withTimeout(1_800_000L) {
                        // The upload id doubles as the message id, and the result is read as the
                        // array of imported notes.
                        sendIpcRequest(httpClient, endpoint, cookie, message, uploadId)
                    }
                endpoint.checkAlive()
                // The binding is checked again after the long wait, and an empty import counts as
                // failure.
                require(boundDesktopIdProvider() == boundDesktopId && importedNotes.length() > 0)
                val notes = JSONArray()
                for (index in 0 until importedNotes.length()) {
                    val note = importedNotes.getJSONObject(index)
                    require(note.getString("noteId").isNotEmpty())
                    val copy = JSONObject()
                    // Only these four fields are copied, and getString throws if any is missing;
                    // recordId is copied as is when present.
                    for (key in listOf("noteId", "title", "category", "source")) {
                        copy.put(key, note.getString(key))
                    }
                    if (note.has("recordId")) {
                        copy.put("recordId", note.get("recordId"))
                    }
                    notes.put(copy)
                }
                return JSONObject().put("path", path).put("notes", notes)
            } finally {
                endpoint.close()
            }
        } finally {
            // Removes the entry only if it is still this one; the temp file is deleted on success
            // and failure alike.
            if (uploads[uploadId] === entry) {
                uploads.remove(uploadId)
            }
            file.delete()
        }
    }

    /**
     * Posts the file body to /api/brironex/files on the endpoint's base URL, with the name and any
     * timestamps as query parameters and the endpoint cookie as a header. It suspends until
     * ResponseCallback2 resumes it with the path, and cancelling it goes to
     * CallCancellationHandler.
     */
    suspend fun uploadFile(
        endpoint: ServerEndpoint,
        file: File,
        name: String,
        mimeType: String,
        times: FileTimes?,
    ): String {
        val baseUrl = endpoint.baseUrl.toHttpUrl()
        val builder = baseUrl.newBuilder()
        builder.encodedPath("/api/brironex/files")
        builder.addQueryParameter("name", name)
        times?.startedAt?.let { builder.addQueryParameter("file_created_at", it.toString()) }
        times?.finishedAt?.let { builder.addQueryParameter("file_modified_at", it.toString()) }
        val url = builder.build()
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.header("Cookie", "${endpoint.cookieName}=${endpoint.cookieValue}")
        // A content type that cannot be parsed is sent without a media type
        val mediaType =
            try {
                // A blank type falls back to application/octet-stream.
                (if (mimeType.isBlank()) "application/octet-stream" else mimeType).toMediaType()
            } catch (e: IllegalArgumentException) {
                null
            }
        requestBuilder.method("POST", file.asRequestBody(mediaType))
        val request = requestBuilder.build()

        return suspendCancellableCoroutine<String> {
            val call = httpClient.newCall(request)
            it.invokeOnCancellation(CallCancellationHandler(call, 2))
            call.enqueue(ResponseCallback2(it))
        }
    }

    /**
     * expectedDesktop must match the current bound id and is passed to uploadFinisher as the second
     * argument.
     */
    suspend fun sendFile(
        file: File,
        name: String,
        mimeType: String,
        desktopId: String,
        expectedDesktop: String,
        originalTimes: FileTimes?,
    ): String {
        require(!expectedDesktop.isBlank() && boundDesktopIdProvider() == expectedDesktop)
        // At most 256 MiB
        require(file.isFile && file.length() <= 268_435_456L)
        val endpoint = uploadFinisher(desktopId, expectedDesktop)
        try {
            // Timestamps outside 1 ms .. year 10000 are dropped
            val createdAt = originalTimes?.startedAt?.takeIf { time -> time in 1L..<253_402_300_800_000L }
            // The same range applies; a time of 0 is dropped.
            val modifiedAt = originalTimes?.finishedAt?.takeIf { time -> time in 1L..<253_402_300_800_000L }
            // When both times are dropped, no timestamp parameters are sent.
            val filteredTimes = if (createdAt == null && modifiedAt == null) null else FileTimes(createdAt, modifiedAt)
            val path = uploadFile(endpoint, file, name, mimeType, filteredTimes)
            endpoint.checkAlive()
            require(boundDesktopIdProvider() == expectedDesktop)
            return path
        } finally {
            // Runs even after cancellation, on the main dispatcher.
            withContext(NonCancellable + Dispatchers.Main.immediate) {
                endpoint.close()
            }
        }
    }
}
