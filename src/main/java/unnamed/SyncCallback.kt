/*
 * The reply to one bridge call: with the page's callback stub it goes to that callback and the
 * call itself returns ""; without a stub the caller waits for it, wrapped as {"data": ...}.
 */
package unnamed

import org.json.JSONObject

class SyncCallback(private val stub: String, private val responder: (String, String, Boolean) -> Unit) {
    fun complete(payload: String): String {
        if (stub.isEmpty()) return JSONObject().put("data", payload).toString()
        responder.invoke(stub, payload, true)
        return ""
    }
}
