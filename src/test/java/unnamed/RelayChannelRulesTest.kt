package unnamed

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The relay's rules that the links rest on, with frames as a relay sends them: a relay must say
 * hello with sane limits first, and a peer that sends past a channel's window fails the channel.
 */
@RunWith(RobolectricTestRunner::class)
class RelayChannelRulesTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The websocket's sending side: the text frames the app sends. */
    private class Sent : WebSocket {
        val texts = LinkedBlockingQueue<String>()
        override fun request() = Request.Builder().url("http://127.0.0.1/").build()
        override fun queueSize() = 0L
        override fun send(text: String) = texts.add(text)
        override fun send(bytes: ByteString) = true
        override fun close(code: Int, reason: String?) = true
        override fun cancel() {}
    }

    private fun relay(initialWindow: Int): Triple<FrameChannel, Sent, ChannelMultiplexer> {
        val frames = FrameChannel()
        val sent = Sent()
        frames.connection.set(sent)
        val relay = ChannelMultiplexer(frames, scope) {}
        FrameChannel.checkFlowControl(frames, StringEvent(JSONObject().put("type", "hello").put("protocol", 1)
            .put("max_payload", 16384).put("initial_window", initialWindow).put("max_channels", 8)))
        return Triple(frames, sent, relay)
    }

    private fun failure(block: suspend () -> Unit): String =
        (runCatching { runBlocking { block() } }.exceptionOrNull() as ServiceException).code

    @Test
    fun openingNeedsAValidHelloAndAChannelKeepsToItsWindow() {
        // A window smaller than one payload makes no valid hello: the relay link fails with it.
        val (_, _, refused) = relay(initialWindow = 8192)
        waitFor { synchronized(refused.lock) { refused.failure } != null }
        assertEquals("invalid_hello", (synchronized(refused.lock) { refused.failure } as ServiceException).code)
        assertTrue(runCatching { runBlocking { refused.openChannel("pc-a") } }.exceptionOrNull() is AlreadyClosedException)

        val (frames, sent, relay) = relay(initialWindow = 65536)
        val opening = scope.async { relay.openChannel("pc-a") }
        val open = JSONObject(sent.texts.poll(10, TimeUnit.SECONDS)!!)
        assertEquals("open" to "pc-a", open.getString("type") to open.getString("target"))
        FrameChannel.checkFlowControl(frames, StringEvent(JSONObject().put("type", "opened")
            .put("request_id", open.getString("request_id")).put("channel", 7)))
        val channel = runBlocking { opening.await() }
        // Five full payloads: the window (four) is taken, the fifth goes past it.
        repeat(5) { FrameChannel.checkFlowControl(frames, BinaryFrame(encodeChannelFrame(7, ByteArray(16384)))) }
        waitFor { !synchronized(relay.lock) { relay.channels.containsKey(7L) } }
        assertEquals("flow_control", failure { channel.read() })
    }
}
