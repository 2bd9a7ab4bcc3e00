/*
 * Runs a JSON-RPC 2.0 client over a byte transport that carries one JSON object per line. A reader
 * coroutine splits incoming bytes at newlines and parses each line. Responses are matched by id to
 * deferreds in pendingCalls, and requests without an id go to notificationHandler. Callers
 * register a deferred under a random UUID before the request is written under writeMutex, so a
 * fast reply always finds its entry. Every terminal error goes through fail, which records the
 * first error, closes the transport and fails all waiting calls; after that, new calls rethrow
 * that error.
 */
package unnamed

import java.io.ByteArrayOutputStream
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

class RpcClient(
    private val transport: ByteChannel,
    private val scope: CoroutineScope
) {
    /**
     * lock guards pendingCalls and error. writeMutex is a suspending lock that keeps frames from
     * concurrent writers from interleaving on the transport.
     */
    private val lock = Any()
    private val writeMutex = Mutex()
    /**
     * Each entry is removed by whichever comes first: dispatchFrame on a reply, fail, or the
     * finally block in callWithTimeout.
     */
    private val pendingCalls = LinkedHashMap<String, CompletableDeferred<Any>>()

    /**
     * Once set, this is never cleared, so a failed client stays failed.
     */
    private var error: Exception? = null

    @Volatile
    var notificationHandler: ((String, JSONObject) -> Unit)? = null

    @Volatile
    var closeHandler: ((Exception) -> Unit)? = null

    /**
     * The reader is created lazy and started in init, so readerJob is already assigned before the
     * coroutine can reach fail, which cancels it.
     */
    private val readerJob = scope.launch(start = CoroutineStart.LAZY) {
        try {
            val pending = ByteArrayOutputStream()
            while (true) {
                val chunk = transport.read()
                val bytesRead = chunk.size
                if (bytesRead < 0) {
                    break
                }
                var offset = 0
                // Example: a 3-byte read of "a\nb" appends "a" and dispatches it, moves offset to
                // 2, then appends "b" with no newline; "b" stays in pending until a later read
                // brings its newline.
                while (offset < bytesRead) {
                    val newlineIndex = (offset until bytesRead).firstOrNull { index ->
                        chunk[index] == '\n'.code.toByte()
                    }
                    val segmentEnd = newlineIndex ?: bytesRead
                    appendFrame(pending, chunk, offset, segmentEnd - offset)
                    offset = if (newlineIndex == null) bytesRead else newlineIndex + 1
                    if (newlineIndex != null) {
                        // Trimming '\r' accepts CRLF line endings, and blank lines are skipped. A
                        // line that fails to parse throws, and the outer catch turns that into
                        // fail.
                        val json = pending.toString(Charsets.UTF_8.name()).trim('\r').takeIf { value ->
                            value.isNotBlank()
                        }
                        pending.reset()
                        if (json != null) {
                            dispatchFrame(JSONObject(json))
                        }
                    }
                }
            }
            // A negative read means end of stream, so all waiting calls fail with
            // remote_connection_closed.
            onConnectionClosed()
        } catch (exception: CancellationException) {
            // Cancellation is rethrown and not passed to fail, because fail itself cancels this
            // job.
            throw exception
        } catch (exception: Exception) {
            fail(exception)
        }
    }

    init {
        readerJob.start()
    }

    /**
     * Only the first call has any effect. Pending deferreds are copied under the lock and
     * completed outside it.
     */
    fun fail(exception: Exception) {
        val pending: List<CompletableDeferred<Any>>
        synchronized(lock) {
            if (error != null) return
            error = exception
            pending = pendingCalls.values.toList()
            pendingCalls.clear()
        }
        transport.close()
        readerJob.cancel()
        pending.forEach { response ->
            response.completeExceptionally(exception)
        }
        // The handlers are cleared after use, so closeHandler runs at most once and no
        // notifications are delivered after failure.
        closeHandler?.invoke(exception)
        closeHandler = null
        notificationHandler = null
    }

    fun isFailed(): Boolean = synchronized(lock) {
        error != null
    }

    /** RemoteSession's names: a closed client is a failed one, and its handlers take these shapes. */
    val isClosed: Boolean get() = isFailed()

    fun close() = fail(ServiceException("remote_connection_closed"))

    suspend fun request(method: String, params: JSONObject, timeoutMs: Long): Any = call(method, params, timeoutMs)

    var onClose: (() -> Unit)?
        get() = closeHandler?.let { handler -> { handler(ServiceException("remote_connection_closed")) } }
        set(value) { closeHandler = value?.let { handler -> { _: Exception -> handler() } } }

    /** Each notification as one message: {"method", "params"}. */
    var onMessage: ((JSONObject) -> Unit)? = null
        set(value) {
            field = value
            notificationHandler = value?.let { handler -> { method, params -> handler(JSONObject().put("method", method).put("params", params)) } }
        }

    suspend fun call(
        method: String,
        params: JSONObject,
        timeoutMs: Long
    ): Any = callWithTimeout(
        method = method,
        params = params,
        timeoutMs = timeoutMs,
        cancelParams = null
    )

    /**
     * The write and the wait both run inside withTimeoutError with timeoutMs. The cancel
     * notification path is used only when dismissPromptOnCancel is true and cancelParams is given.
     * promptMonitor runs after the write succeeds.
     */
    suspend fun callWithTimeout(
        method: String,
        params: JSONObject,
        timeoutMs: Long,
        cancelParams: JSONObject?,
        promptMonitor: (() -> Unit)? = null,
        dismissPromptOnCancel: Boolean = true
    ): Any {
        coroutineContext.ensureActive()
        val requestId = UUID.randomUUID().toString()
        val payload = (
            JSONObject()
                .put("jsonrpc", "2.0")
                .put("id", requestId)
                .put("method", method)
                .put("params", params)
                .toString() + "\n"
            ).toByteArray(Charsets.UTF_8)
        // The trailing newline is left out of the size, which matches the per-line limit that
        // appendFrame applies to incoming data.
        if (payload.size - 1 > 36001112) {
            throw ServiceException("rpc_frame_too_large")
        }
        val response = CompletableDeferred<Any>()
        // If the client has already failed, the stored error is thrown and nothing is written.
        synchronized(lock) {
            error?.let { exception ->
                throw exception
            }
            pendingCalls[requestId] = response
        }
        try {
            return ListUtils.withTimeout(timeoutMs, "timeout") {
                writeMutex.withLock {
                    transport.write(payload)
                }
                promptMonitor?.invoke()
                if (dismissPromptOnCancel && cancelParams != null) {
                    awaitResponse(response, method, cancelParams)
                } else {
                    response.await()
                }
            }
        } finally {
            // This runs on success, remote error, timeout and cancellation alike. Cancelling an
            // already completed deferred does nothing.
            synchronized(lock) {
                pendingCalls.remove(requestId)
            }
            response.cancel()
        }
    }

    /**
     * Waits for [response]. When the caller is cancelled, a notification built from
     * [method] and [params] is sent before the cancellation is rethrown.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private suspend fun awaitResponse(
        response: CompletableDeferred<Any>,
        method: String,
        params: JSONObject
    ): Any {
        // The job is lazy, so the notification is sent only if waiting is cancelled.
        val cancelJob = scope.launch(start = CoroutineStart.LAZY) {
            val frame = JSONObject()
                .put("jsonrpc", "2.0")
                .put("method", method)
                .put("params", params)
            writeMutex.withLock {
                transport.write((frame.toString() + "\n").toByteArray(Charsets.UTF_8))
            }
        }
        try {
            return suspendCancellableCoroutine { continuation ->
                val handle = response.invokeOnCompletion { cause ->
                    if (cause != null) {
                        continuation.resumeWithException(cause)
                    } else {
                        continuation.resume(response.getCompleted())
                    }
                }
                // Disposing the handle stops a later completion from resuming the cancelled
                // continuation.
                continuation.invokeOnCancellation {
                    handle.dispose()
                    cancelJob.start()
                }
            }
        } catch (exception: CancellationException) {
            if (cancelJob.isActive) {
                // The join runs under NonCancellable, so the notification write finishes before
                // the cancellation propagates.
                withContext(NonCancellable) {
                    cancelJob.join()
                }
            }
            throw exception
        } finally {
            // If the response arrived normally, the job was never started, and cancelling it here
            // means it never runs.
            cancelJob.cancel()
        }
    }

    private fun dispatchFrame(frame: JSONObject) {
        // A frame without "jsonrpc": "2.0" throws inside the reader, which fails the whole client.
        if (frame.optString("jsonrpc") != "2.0") {
            throw ServiceException("invalid_rpc_frame")
        }
        // A reply whose id is no longer pending, for example after a timeout, is dropped.
        if (frame.has("id") && (frame.has("result") || frame.has("error"))) {
            val response = synchronized(lock) {
                pendingCalls.remove(frame.optString("id"))
            } ?: return
            frame.optJSONObject("error")?.let { errorObject ->
                val remoteMessage = errorObject.opt("message") as? String
                val rawMessage = remoteMessage ?: "remote_request_failed"
                // Example: "Error: This device does not allow remote access" becomes
                // desktop_access_denied. The raw remote message is still kept as detail.
                val message = when {
                    rawMessage.removePrefix("Error: ") == "This device does not allow remote access" ->
                        "desktop_access_denied"
                    rawMessage.removePrefix("Error: ").startsWith("Unknown IPC channel: mainAPI.") ||
                        rawMessage.startsWith("method not found: ") -> "desktop_unsupported"
                    else -> rawMessage
                }
                response.completeExceptionally(ServiceException(message, detail = remoteMessage))
                return
            }
            // An "error" that is not an object falls through to here. A missing result completes
            // with JSONObject.NULL.
            response.complete(frame.opt("result") ?: JSONObject.NULL)
            return
        }
        // Frames with neither a reply shape nor a method are ignored. A missing params becomes an
        // empty object.
        if (frame.has("method")) {
            if (isFailed()) {
                return
            }
            notificationHandler?.invoke(
                frame.getString("method"),
                frame.optJSONObject("params") ?: JSONObject()
            )
        }
    }

    private fun onConnectionClosed() {
        fail(ServiceException("remote_connection_closed"))
    }

    companion object {
        @JvmStatic
        fun onConnectionClosed(client: RpcClient) = client.onConnectionClosed()
    }

    private fun appendFrame(
        output: ByteArrayOutputStream,
        bytes: ByteArray,
        offset: Int,
        length: Int
    ) {
        // The limit applies to the whole line accumulated across reads, and the check runs before
        // the bytes are copied.
        if (output.size().toLong() + length > 36001112L) {
            throw ServiceException("rpc_frame_too_large")
        }
        output.write(bytes, offset, length)
    }
}
