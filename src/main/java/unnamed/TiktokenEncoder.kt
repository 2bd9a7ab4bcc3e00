/*
 * The relay client's calls to the remote-access routes (RelayClient.registerDesktop and
 * reconnectRelay): execute runs the request with the client it is given, on the IO dispatcher, and
 * returns the reply's body as JSON. A reply outside 2xx fails with ServiceException http_<status>,
 * the body as its detail.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object TiktokenEncoder {
    @JvmStatic
    suspend fun execute(client: OkHttpClient, request: Request): JSONObject = withContext(Dispatchers.IO) {
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw ServiceException("http_${response.code}", text, null)
            JSONObject(text)
        }
    }
}
