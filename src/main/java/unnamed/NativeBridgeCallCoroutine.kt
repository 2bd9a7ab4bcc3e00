/*
 * Forwards a name and payload through the bridge's remoteAccess. Mode 0 awaits a request and
 * replies to it, and any other mode sends a message.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge

class NativeBridgeCallCoroutine(
  val bridge: NativeBridge,
  val mode: Int,
) : suspend (String, String) -> Any? {

  override suspend fun invoke(name: String, payload: String): Any? {
    val remoteAccess = bridge.remoteAccess
    return when (mode) {
      0 -> {
        val request = remoteAccess.awaitRequest(bridge)
        request.reply(name, payload, null)
      }

      else -> remoteAccess.sendMessage(bridge, name, payload)
    }
  }
}
