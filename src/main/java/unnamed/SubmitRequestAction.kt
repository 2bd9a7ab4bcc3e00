/*
 * Sends raw bytes while holding the client's pendingSignal mutex, then chooses how the reply is
 * produced.
 */
package unnamed

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Writes [data] to the client's transport while holding its lock and runs [onComplete].
 * Returns [JSONObject.NULL] when [enabled] is false, otherwise the awaited reply.
 */
internal suspend fun submitRequest(
    client: RpcClient,
    onComplete: (() -> Unit)?,
    enabled: Boolean,
    request: JSONObject?,
    continuation: ew,
    endpoint: String,
    data: ByteArray,
): Any {
    client.pendingSignal.withLock {
        // The cancellation check runs after the lock is acquired, so a caller cancelled while
        // waiting on the mutex does not write.
        currentCoroutineContext().ensureActive()
        try {
            client.transport.write(data)
        } catch (e: Exception) {
            // Report the failed write to the client before rethrowing it.
            client.fail(e)
            throw e
        }
    }
    // Runs after the lock is released, and it runs even when enabled is false.
    onComplete?.invoke()

    if (!enabled) return JSONObject.NULL
    // With no request, the reply comes from the continuation's q(). Otherwise it comes from
    // callSuspending with the endpoint and the request.
    return if (request == null) continuation.q()
    else RpcClient.callSuspending(client, continuation, endpoint, request)
}
