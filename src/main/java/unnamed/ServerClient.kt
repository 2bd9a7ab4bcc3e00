/*
 * Reads a mobile (workspace) account's platform config again from the URL that it names, before
 * RecoveryDialogs switches to that account; through the API origin setting like every other call.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

class ServerClient {
    suspend fun fetchServerInfo(url: String): PlatformConfig = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(ApiClients.baseUrl(url)).build()
        val text = ApiClients.utilityClient.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "Platform config HTTP ${response.code}" }
            response.body!!.string()
        }
        PlatformConfig.parse(text, url)
    }
}
