/*
 * Holds two suspend helpers. handleResult runs handler.process on the IO dispatcher. Its callback
 * delivers the result to the activity using the caller's original coroutine context. negotiate
 * chooses a transport from the response type: a direct socket on port 17625 for FallbackMessage,
 * or a pinned TLS handshake over a relay body for RelayNodeHolder. Any other response throws
 * ProtocolException.
 */
package unnamed

import ai.brironex.MainActivity
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NegotiationCoroutine {
    suspend fun handleResult(handler: ResultHandler, key: String, activity: MainActivity,
        value: String, payload: ResultPayload) {
        // This is captured before withContext, so deliverResult receives the caller's context and
        // not the IO one.
        val context = coroutineContext
        val onResult = { activity.deliverResult(context, key) }
        withContext(Dispatchers.IO) {
            handler.process(onResult, key, value, payload)
        }
    }
    suspend fun negotiate(
        client: RequestTcpClient,
        requestId: String,
        hello: ClientHello,
        response: ProtocolMessage,
    ): ByteChannel {
        return try {
            // For both transports, requestId is passed as the host.
            when (response) {
                is FallbackMessage ->
                    client.connectSocket(address = response.address, port = 17625,
                        primary = hello.alpn, host = requestId,
                )
                is RelayNodeHolder -> TlsPinning.ALTERNATE_INSTANCE.performPinnedHandshake(
                    socket = client.requestBuilder.readBody(node = response.node,
                        token = hello.token, relayCipher = client.editor()
                    ), alpn = hello.alpn, context = client.context, host = requestId,
                )
                else -> throw ProtocolException()
            }
        } catch (err: ServiceException) {
            // An ALPN mismatch is reported as the remote desktop being unavailable.
            throw if (err.code == "alpn_mismatch") {
                // The original exception is kept as the cause, and every other code is rethrown
                // unchanged.
                ServiceException(code = "remote_desktop_unavailable", cause = err)
            } else err
        }
    }
}
