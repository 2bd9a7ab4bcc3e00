/*
 * Runs one suspend call whose behavior is set by the kind code given at construction, casting
 * value, data and owner to the types that kind expects. Kinds 0 and 5 send remote-access requests.
 * Kinds 1 to 4 call owner as a suspend function with one, three, four or two arguments and emit
 * its result to a flow collector. Any other kind connects a relay socket.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.BrironexApp
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray
import org.json.JSONObject

class RemoteWebFlow(
    private val kind: Int,
    private val owner: Any
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun invoke(value: Any?, data: Any?): Any? {
        when (kind) {
            0 -> {
                val event = value as String
                val channels = data as List<String>
                val remote = (owner as DesktopPdfFragment).loadRemoteAccess()
                remote.sendRequest(
                    event,
                    "remoteWeb.listen",
                    JSONObject().put("channels", JSONArray(channels)).toString(),
                    10000L
                )
                return Unit
            }
            1 -> {
                val collector = value as FlowCollector<Any?>
                // Here data is passed as the single argument itself, not unpacked from an array as
                // in kinds 2 to 4.
                val result = (owner as suspend (Any?) -> Any?).invoke(data)
                collector.emit(result)
                return Unit
            }
            2 -> {
                val collector = value as FlowCollector<Any?>
                val args = data as Array<Any?>
                // Arguments are taken by position from the array, so it needs at least three
                // elements.
                val result = (owner as suspend (Any?, Any?, Any?) -> Any?).invoke(
                    args[0],
                    args[1],
                    args[2]
                )
                collector.emit(result)
                return Unit
            }
            3 -> {
                val collector = value as FlowCollector<Any?>
                val args = data as Array<Any?>
                val result = (owner as suspend (Any?, Any?, Any?, Any?) -> Any?).invoke(
                    args[0],
                    args[1],
                    args[2],
                    args[3]
                )
                collector.emit(result)
                return Unit
            }
            4 -> {
                val collector = value as FlowCollector<Any?>
                val args = data as Array<Any?>
                val result = (owner as suspend (Any?, Any?) -> Any?).invoke(
                    args[0],
                    args[1]
                )
                collector.emit(result)
                return Unit
            }
            5 -> {
                val event = value as String
                val params = data as JSONArray
                // Unlike kind 0, this reaches remote access through the owning activity's
                // application, and it returns the call's result instead of Unit.
                val app = (owner as MainActivity).getApplication() as BrironexApp
                val remote = app.remoteAccess
                // The call runs through the desktop client of the bound desktop's link.
                return RemoteAccess.invokeAsDesktop(remote) { _, desktopId ->
                    JsonRequestLambda(event, params)(remote.gatewayClient() ?: throw ServiceException("authentication_required"), desktopId)
                }
            }
            else -> {
                val address = value as String
                val key = data as String
                return (owner as RelayClient).connectSocket(address, 17625, key, null)
            }
        }
    }
}
