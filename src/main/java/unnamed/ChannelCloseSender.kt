/*
 * Sends a JSON close message naming the channel and reason, discarding any exception from building
 * or sending it.
 */
package unnamed

import org.json.JSONObject

internal class ChannelCloseSender(
    private val transport: ChannelMultiplexer,
    private val channelId: Long,
    private val reason: String,
) {
    suspend operator fun invoke() {
        runCatching {
            val payload = JSONObject()
                .put("type", "close")
                .put("channel", channelId)
                .put("reason", reason)

            transport.sendMessage(StringEvent(payload.toString()))
        }.getOrDefault(Unit)
    }
}
