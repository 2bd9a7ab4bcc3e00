/*
 * Wraps calls to a remote desktop, made through injected callers, into account-checked operations
 * and JSON replies. Nearly every method calls checkAccount before and after each suspending remote
 * call, so a changed signed-in account or a cancelled coroutine stops the work.
 * handleDesktopRequest validates a request body and forwards it through remoteWebCaller. It wraps
 * the result in a code/status/data envelope, and errorReply picks between a 200 failure payload
 * and a 401. The file methods build on invokeRemoteWeb and downloadRemoteFile:
 * ensureWordPreviewPdf asks the desktop for a PDF, checks the reply, downloads the file, then
 * re-reads the source version to detect edits made during the transfer.
 */
package unnamed

import android.net.Uri
import java.io.File
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import okio.ByteString.Companion.decodeBase64

/**
 * accountId is fixed at construction; checkAccount and errorReply compare it with
 * accountProvider's current value on every call, so a client outlives an account switch only as a
 * source of "account_changed" failures.
 */
class DesktopRemoteClient(
    val accountId: String?,
    val accountProvider: AccountIdProvider,
    val sessionChecker: SessionChecker,
    val desktopLister: DesktopLister,
    val remoteCaller: RemoteCallFunction,
    val remoteWebCaller: RemoteWebCaller,
) {
    /**
     * Checking the account on both sides of the suspending listing means a reply is never built
     * for an account that changed meanwhile; each device becomes an object with device_id,
     * device_name and online under "desktops".
     */
    suspend fun listDesktops(userId: String): JSONObject {
        checkAccount()
        val desktops = desktopLister.invoke(userId)
        checkAccount()
        return JSONObject().put(
            "desktops",
            JSONArray(
                desktops.map { device ->
                    JSONObject()
                        .put("device_id", device.deviceId)
                        .put("device_name", device.deviceName)
                        .put("online", device.online)
                },
            ),
        )
    }

    /**
     * Validation runs in order: schema check, then desktop_id and timeout_ms, then the inner
     * body's method and params; each failure returns a 400 envelope without contacting the
     * desktop.
     */
    suspend fun handleDesktopRequest(body: JSONObject): String {
        ApiSchema.validateArguments("desktopRequest", body)?.let { error ->
            return FormatHelper.jsonObjectOf("code", 400, "status", "failed")
                .put("data", RemoteDesktopUtils.toJsonValue(emptyMap<String, Any>()))
                .put("message", error)
                .toString()
        }
        val desktopId = body.getString("desktop_id").trim()
        // A timeout_ms that is not a JSON number is treated as absent and falls back to 30000 ms.
        val timeoutValue = body.opt("timeout_ms") as? Number
        val timeoutMs = timeoutValue?.toDouble() ?: 30_000.0
        // The timeout must be a positive whole number no larger than Int.MAX_VALUE; for example
        // 1500.5 fails the % 1.0 test and 0 fails the positivity test.
        if (
            desktopId.isEmpty() ||
            timeoutMs <= 0 ||
            timeoutMs > Int.MAX_VALUE.toDouble() ||
            timeoutMs % 1.0 != 0.0
        ) {
            return FormatHelper.jsonObjectOf("code", 400, "status", "failed")
                .put("data", RemoteDesktopUtils.toJsonValue(emptyMap<String, Any>()))
                .put("message", "Invalid desktop_id or timeout_ms").toString()
        }
        // A present key forwards its string value, possibly empty; an absent key forwards null as
        // the caller's last argument.
        val boundDesktopId: String? = if (body.has("bound_desktop_id")) body.optString("bound_desktop_id") else null

        val remoteRequestBody = body.getJSONObject("body")
        // method must be a JSON string and params a JSON object; a missing field or an array gives
        // the "Invalid remote request" reply.
        val remoteMethod = remoteRequestBody.opt("method") as? String
        val remoteParams = remoteRequestBody.optJSONObject("params")
        if (remoteMethod == null || remoteParams == null) {
            return FormatHelper.jsonObjectOf("code", 400, "status", "failed")
                .put("data", RemoteDesktopUtils.toJsonValue(emptyMap<String, Any>()))
                .put("message", "Invalid remote request").toString()
        }
        return try {
            checkAccount()
            val remoteResponse = remoteWebCaller.invoke(
                desktopId,
                remoteMethod,
                remoteParams.toString(),
                timeoutMs.toLong(),
                boundDesktopId,
            )
            checkAccount()
            // The reply may be any JSON value (object, array, string or number), and it is nested
            // under data.body.result.
            val remoteResponseBody = JSONTokener(remoteResponse).nextValue()
            JSONObject()
                .put("code", 200)
                .put("status", "success")
                .put(
                    "data",
                    RemoteDesktopUtils.toJsonValue(
                        JSONObject()
                            .put("status", "completed")
                            .put("desktop_id", desktopId)
                            .put("body", JSONObject().put("result", remoteResponseBody)),
                    ),
                )
                .toString()
        } catch (error: CancellationException) {
            // Cancellation is rethrown so it is never turned into an error reply.
            throw error
        } catch (@Suppress("TooGenericExceptionCaught") error: Exception) {
            // Every other failure, including the ServiceException thrown by checkAccount, becomes
            // a reply through errorReply.
            errorReply(error, desktopId)
        }
    }

    fun errorReply(
        error: Exception,
        desktopId: String?,
    ): String {
        // While the stored account is non-blank, still current and the error is not
        // account_changed, the failure is reported as a 200 "success" envelope whose data has
        // status "failed" and an error_code; in every other case the reply is a 401 "Account
        // changed".
        if (
            accountId != null &&
            !accountId.isBlank() &&
            accountId == accountProvider.invoke() &&
            (error as? ServiceException)?.code != "account_changed"
        ) {
            val data =
                JSONObject()
                    .put("status", "failed")
                    .put("error_code", Errors.codeOf(error))
            if (desktopId != null) data.put("desktop_id", desktopId)
            return JSONObject()
                .put("code", 200)
                .put("status", "success")
                .put(
                    "data",
                    RemoteDesktopUtils.toJsonValue(data),
                )
                .toString()
        }
        return FormatHelper.jsonObjectOf("code", 401, "status", "failed")
            .put("data", RemoteDesktopUtils.toJsonValue(emptyMap<String, Any>()))
            .put("message", "Account changed")
            .toString()
    }

    suspend fun invokeDesktop(
        desktopId: String,
        method: String,
        argumentsJson: String,
        timeoutMs: Long,
    ): String {
        checkAccount()
        // The second account check runs after the call returns, so a result fetched while the
        // account switched is discarded by the thrown exception.
        return remoteWebCaller.invoke(desktopId, method, argumentsJson, timeoutMs, null).also {
            checkAccount()
        }
    }

    suspend fun runDesktopCall(
        desktopId: String,
        method: String,
        params: JSONArray,
    ): String {
        checkAccount()
        return remoteCaller.invoke(desktopId, method, params, null).also { checkAccount() }
    }

    /**
     * The channel and args are serialized into a string under "data", and that object is
     * serialized again, so the desktop receives doubly encoded JSON. In turn the reply's "data"
     * field is parsed once more as a JSON object.
     */
    suspend fun invokeRemoteWeb(
        desktopId: String,
        channel: String,
        args: JSONArray = JSONArray(),
        timeoutMs: Long = 30_000L,
        operationId: String? = null,
    ): JSONObject {
        checkAccount()
        val reply =
            remoteWebCaller.invoke(
                desktopId,
                "remoteWeb.invoke",
                JSONObject()
                    .put("data", JSONObject().put("channel", channel).put("args", args).toString())
                    .toString(),
                timeoutMs,
                operationId,
            )
        checkAccount()
        return JSONObject(JSONObject(reply).getString("data"))
    }

    suspend fun ensureWordPreviewPdf(
        source: DesktopFileSource,
        operationId: String?,
        version: DesktopFileVersion,
        file: File,
    ): DesktopFileVersion? {
        val reply =
            invokeRemoteWeb(
                source.desktop,
                "mainAPI.wordEnsurePreviewPdf",
                JSONArray().put(JSONObject().put("localPath", source.path).put("sha256", version.sha256)),
                120_000L,
                operationId,
            )
        // A missing or non-numeric code reads as 0 and takes the null return below.
        val code = reply.optInt("code")
        // 401 and 403 become desktop_access_denied; any other code besides 200 returns null.
        if (code == 401 || code == 403) throw ServiceException("desktop_access_denied")
        if (code != 200) return null
        val data =
            reply.optJSONObject("data")
                ?: throw ServiceException("invalid_remote_reply")
        val path = data.opt("path") as? String
        val size = data.opt("size") as? Number
        val sha256 = data.opt("sha256") as? String
        // Path: at most 16384 chars, ends in .pdf in any case, no "://", no control characters.
        // Size: a whole number from 1 to 1073741824. sha256: exactly 64 lowercase hex digits. For
        // example size 2048.0 passes, while 2048.5 fails because toLong gives 2048.
        if (
            path == null ||
            path.length > 16 * 1024 ||
            !path.endsWith(".pdf", ignoreCase = true) ||
            path.contains("://") ||
            path.any(Char::isISOControl) ||
            size == null ||
            size.toLong() !in 1..1_073_741_824 ||
            size.toDouble() != size.toLong().toDouble() ||
            sha256 == null ||
            !Pattern.compile("[0-9a-f]{64}").matcher(sha256).matches()
        ) {
            throw ServiceException("invalid_remote_reply")
        }
        val wordPreviewRevision = data.opt("wordPreviewRevision") as? String
        val expectedRevision = version.wordPreviewRevision
        // The revision is compared only when the known version carries one; a null expected
        // revision accepts whatever the desktop reports.
        if (expectedRevision != null && expectedRevision != wordPreviewRevision) {
            throw ServiceException("file_changed")
        }
        val previewSize = size.toLong()
        downloadRemoteFile(source.desktop, path, file, operationId, ProgressCallbacks(size, 11))
        // The source version is fetched again and compared with version; any difference, including
        // a null from an unsupported desktop, means the source changed during the download.
        if (fetchFileVersion(source.desktop, source.path, operationId) != version) {
            throw ServiceException("file_changed")
        }
        // The returned version describes the PDF: its validated size and hash plus the revision
        // the desktop reported.
        return DesktopFileVersion(previewSize, sha256, wordPreviewRevision)
    }

    suspend fun openLocalFile(
        source: DesktopFileSource,
        operationId: String?,
    ) {
        val reply =
            invokeRemoteWeb(
                source.desktop,
                "mainAPI.openLocalFile",
                JSONArray().put(JSONObject().put("path", Uri.encode(source.path))),
                15_000L,
                operationId,
            )
        if (reply.optInt("code") in setOf(401, 403)) {
            throw ServiceException("desktop_access_denied")
        }
        // Any code other than 200, 401 or 403 means the desktop could not open the file.
        if (reply.optInt("code") != 200) throw ServiceException("no_original")
    }

    suspend fun inspectLocalPath(
        source: DesktopFileSource,
        operationId: String?,
    ): DesktopFileMetadata? {
        val reply =
            invokeRemoteWeb(
                source.desktop,
                "mainAPI.inspectLocalPath",
                JSONArray().put(JSONObject().put("path", source.path)),
                15_000L,
                operationId,
            )
        // A missing data object returns null whatever the code is.
        val data = reply.optJSONObject("data") ?: return null
        val size = data.optLong("size", -1L)
        val mtimeMs = data.optDouble("mtimeMs")
        // Metadata is returned only for code 200, directory exactly false, positive size and a
        // finite mtimeMs; a missing mtimeMs reads as NaN, and abs(NaN) <= Double.MAX_VALUE is
        // false, so the result is null.
        return if (
            reply.optInt("code") == 200 &&
            data.opt("directory") == false &&
            size > 0L &&
            abs(mtimeMs) <= Double.MAX_VALUE
        ) {
            DesktopFileMetadata(size = size, mtimeMs = mtimeMs)
        } else {
            null
        }
    }

    suspend fun fetchFileVersion(
        desktopId: String,
        localPath: String,
        operationId: String?,
    ): DesktopFileVersion? {
        checkAccount()
        val reply =
            try {
                remoteWebCaller.invoke(
                    desktopId,
                    "remoteWeb.fileVersion",
                    JSONObject().put("path", localPath).toString(),
                    120_000L,
                    operationId,
                )
            } catch (error: ServiceException) {
                // Only desktop_unsupported maps to null; every other ServiceException propagates.
                if (error.code == "desktop_unsupported") return null else throw error
            }
        checkAccount()
        val data = JSONObject(reply)
        val size = data.optLong("size", -1)
        val sha256 = data.optString("sha256")
        // A missing size defaults to -1 and a missing sha256 fails the hex pattern, so either
        // gives invalid_remote_reply.
        if (
            size <= 0 ||
            !Pattern.compile("[0-9a-f]{64}").matcher(sha256).matches()
        ) {
            throw ServiceException("invalid_remote_reply")
        }
        // The revision is read only for .docx paths; every other path gets null.
        val wordPreviewRevision =
            if (localPath.endsWith(".docx", ignoreCase = true)) {
                data.opt("wordPreviewRevision") as? String
            } else {
                null
            }
        return DesktopFileVersion(size, sha256, wordPreviewRevision)
    }

    suspend fun openAndFetchVersion(
        source: DesktopFileSource,
        operationId: String?,
    ): DesktopFileVersion? {
        // If opening throws, the version is never fetched.
        openLocalFile(source, operationId)
        return fetchFileVersion(source.desktop, source.path, operationId)
    }

    suspend fun downloadRemoteFile(
        desktopId: String,
        path: String,
        destination: File,
        operationId: String? = null,
        onProgress: FileProgress = { _, _ -> },
    ) {
        checkAccount()
        // Blank paths and paths containing "://" are rejected before any temporary file is
        // created.
        if (path.isBlank() || path.contains("://")) throw ServiceException("no_original")
        // The temporary file sits in the destination's directory, so the final renameTo stays
        // within one directory.
        val temporary = File.createTempFile("remote-", ".part", destination.parentFile)
        try {
            // offset is the count of bytes written so far and is sent as the read position; size
            // remembers the first declared total, so later chunks must agree with it.
            var offset = 0L
            var size: Long? = null
            // Reads the remote file chunk by chunk until the declared size has been written.
            temporary.outputStream().use { output ->
                do {
                    checkAccount()
                    val reply =
                        JSONObject(
                            remoteWebCaller.invoke(
                                desktopId,
                                "remoteWeb.readFile",
                                JSONObject()
                                    .put("path", path)
                                    .put("offset", offset)
                                    .toString(),
                                120_000L,
                                operationId,
                            ),
                        )
                    checkAccount()
                    val declaredNumber =
                        reply.opt("size") as? Number
                            ?: throw ServiceException("invalid_remote_reply")
                    val declaredSize = declaredNumber.toLong()
                    val encoded =
                        reply.opt("data") as? String
                            ?: throw ServiceException("invalid_remote_reply")
                    val bytes =
                        encoded.decodeBase64()?.toByteArray()
                            ?: throw ServiceException("invalid_remote_reply")
                    // Chunk checks: the declared size is a non-negative whole number, unchanged
                    // across chunks and not below offset. A chunk must not run past the end, and
                    // an empty chunk is allowed only at the end. Example: size 10, offset 6, a
                    // 5-byte chunk fails since 5 > 4; a 0-byte file ends after one request.
                    if (
                        declaredSize < 0 ||
                        declaredNumber.toDouble() != declaredSize.toDouble() ||
                        size != null && size != declaredSize ||
                        declaredSize < offset ||
                        bytes.size > declaredSize - offset ||
                        bytes.size == 0 && offset != declaredSize
                    ) {
                        throw ServiceException("file_changed")
                    }
                    size = declaredSize
                    output.write(bytes)
                    offset += bytes.size
                    // Progress receives the bytes written so far and the declared total.
                    onProgress(offset, declaredSize)
                } while (offset < declaredSize)
            }
            checkAccount()
            // An existing destination is never overwritten; the rename happens only when nothing
            // is there, otherwise file_commit_failed is thrown.
            if (destination.exists() || !temporary.renameTo(destination)) {
                throw ServiceException("file_commit_failed")
            }
        } catch (error: Throwable) {
            // Any failure, including cancellation and a failed commit, deletes the partial file
            // before rethrowing.
            temporary.delete()
            throw error
        }
    }

    suspend fun checkAccount() {
        // Cancellation is checked first, so a cancelled coroutine stops before the account is
        // compared.
        ActiveChecks.ensureActive(coroutineContext)
        if (
            accountId == null ||
            accountId.isBlank() ||
            accountId != accountProvider.invoke()
        ) {
            throw ServiceException("account_changed")
        }
        // The session check runs only after the account matches; its return value is ignored.
        sessionChecker.invoke()
    }
}
