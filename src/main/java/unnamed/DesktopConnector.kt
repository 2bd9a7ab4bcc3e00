/*
 * Guards remote desktop calls against a missing or changed desktop and a replaced connection.
 * Calls reject an empty or mismatched bound desktop id, then compare the generation and token
 * recorded before the work with those after, discarding late results; the stream, socket and
 * channel helpers only forward.
 */
package unnamed

import ai.brironex.MainActivity
import androidx.pdf.viewer.fragment.PdfDocumentViewModel
import java.io.BufferedInputStream
import java.net.Socket
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import org.json.JSONArray
import org.json.JSONObject

object DesktopConnector {

    // 等待防抖时间后，从可见页范围的中间页开始搜索
    suspend fun searchPages(debounce: Duration, vm: PdfDocumentViewModel, query: String, pageIndices: IntRange) {
        if (debounce > Duration.ZERO) {
            delay(debounce)
        }
        val repository = vm.searchRepository
        // The middle page is rounded down: for pages 4..10 it is (10 - 4) / 2 + 4 = 7.
        repository.produceSearchResults(query, (pageIndices.last - pageIndices.first) / 2 + pageIndices.first, 0)
    }

    suspend fun fetchForDesktop(client: RemoteDesktopClient, desktopId: String): List<*> {
        // An empty bound id means no desktop is bound yet.
        if (client.boundDesktopId.length == 0) {
            throw RemoteDesktopException("desktop_unbound")
        }
        if (desktopId != client.boundDesktopId) {
            throw RemoteDesktopException("desktop_changed")
        }
        // Generation and token are captured before the list call so the check below can detect a
        // reconnect that happened meanwhile.
        val generation = client.generation
        val token = client.connectionToken
        val result = client.listLoader() as List<*>
        // 请求期间连接被关闭或替换时丢弃结果
        if (client.closed || generation != client.generation || token != client.tokenProvider()) {
            throw RemoteDesktopException("remote_connection_closed")
        }
        return result
    }

    suspend fun requestOnChannel(
        channel: RemoteChannel,
        client: RemoteDesktopClient,
        method: String,
        timeoutMillis: Long
    ): Any? = client.invokeRemote(channel, method, timeoutMillis)

    suspend fun callWithParams(
        session: RemoteSession,
        method: String,
        params: JSONObject,
        timeoutMillis: Long
    ): Any? = session.call(method, params, timeoutMillis)

    suspend fun runOnDesktop(
        client: RemoteDesktopClient,
        desktopId: String?,
        timeoutMillis: Long,
        block: suspend (RemoteSession) -> Any?
    ): Any? {
        if (client.boundDesktopId.length == 0) {
            throw RemoteDesktopException("desktop_unbound")
        }
        // A null desktopId skips the match check, accepting whatever desktop is bound.
        if (desktopId != null && desktopId != client.boundDesktopId) {
            throw RemoteDesktopException("desktop_changed")
        }
        client.ensureConnection(client.generation)
        // Generation is read after ensureConnection returns, so runGuarded is tied to the
        // connection in place at that point.
        val generation = client.generation
        try {
            return withLabeledTimeout(timeoutMillis, "timeout") { client.runGuarded(generation, block) }
        } catch (e: CancellationException) {
            // 调用方自身被取消时直接传播取消
            coroutineContext.ensureActive()
            // If the caller is still active, the cancellation came from the remote call and is
            // reported as a closed connection.
            throw RemoteDesktopException("remote_connection_closed", e)
        } catch (e: RemoteDesktopException) {
            // Already-labelled errors pass through unchanged instead of being wrapped as
            // connection failures.
            throw e
        } catch (e: Exception) {
            throw RemoteDesktopException("remote_connection_failed", e)
        }
    }

    suspend fun serveStream(
        server: ConnectionServer,
        connectionId: Long,
        stream: BufferedInputStream,
        listener: ConnectionListener
    ) {
        server.handleStream(connectionId, stream, listener)
    }

    suspend fun serveSocket(
        server: ConnectionServer,
        connectionId: Long,
        socket: Socket,
        listener: ConnectionListener
    ) {
        server.handleSocket(connectionId, socket, listener)
    }

    suspend fun refreshDictationWords(store: DictationWordStore, endpoint: RemoteEndpoint, generation: Long) {
        val params = JSONArray()
            .put(JSONObject().put("name", "dictation_words").put("scope", "user"))
        var words: List<*>? = null
        try {
            val response = store.rpc(endpoint, "mainAPI.storageGetItem", params)
            words = store.parseWords(response as JSONObject)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // 读取失败时保留原有词表
        }
        // New words are stored only if store.generation still equals the passed generation and the
        // endpoint is still the host connection's current one.
        if (words != null && generation == store.generation && endpoint == MainActivity.endpointOf(store.host.connection)) {
            store.words = words
        }
    }
}
