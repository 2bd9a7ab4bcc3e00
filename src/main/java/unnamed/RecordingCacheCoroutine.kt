/*
 * Finishes a recording request once its response body arrives. The request must still be current:
 * storage's auid must equal activeUserId, and recordingRequests must still map requestId to
 * requestToken. A successful snapshot is then cached on IO, both checks run again, and only then
 * is the raw body forwarded. Requests that are no longer current get a 409 failure.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun handleRecordingCacheResponse(
    activeUserId: String,
    requestId: String,
    requestToken: Long,
    bridge: NativeBridge,
    callbackId: String,
    responseBody: String,
    cacheKey: String
) {
    val storage = SecureStorage.mmkv
        ?: error("SecureStorage not initialized. Call init() first.")
    val currentToken = NativeBridge.recordingRequests[requestId]
    // This runs before any parsing, so a superseded request is never cached.
    if (storage.decodeString("auid") != activeUserId || currentToken == null || currentToken != requestToken) {
        bridge.callback(callbackId, bridge.failed("Recording request superseded", 409))
        return
    }

    try {
        val json = JSONObject(responseBody)
        val dataObj = json.optJSONObject("data")
        // A non-200 code or a missing snapshot skips caching but still goes on to the checks and
        // to forwarding the body.
        if (json.optInt("code") == 200) {
            val snapshot = dataObj?.optJSONObject("snapshot")
            if (dataObj != null && snapshot != null) {
                withContext(Dispatchers.IO) {
                    // Caches the whole data object, not only its snapshot.
                    bridge.recordingCache.cacheSnapshot(
                        RecordingRequestKey(activeUserId, requestId, requestToken),
                        dataObj,
                        activeUserId,
                        cacheKey
                    )
                }
            }
        }
    } catch (e: Exception) {
        bridge.callback(callbackId, bridge.failed(e.message ?: "Could not cache recording results"))
        return
    }

    // The user or token may have changed while suspended in withContext, so both are checked
    // again.
    try {
        val latestStorage = SecureStorage.mmkv
            ?: error("SecureStorage not initialized. Call init() first.")
        if (latestStorage.decodeString("auid") != activeUserId) {
            bridge.callback(callbackId, bridge.failed("Recording request superseded", 409))
            return
        }

        val latestToken = NativeBridge.recordingRequests[requestId]
        if (latestToken == null || latestToken != requestToken) {
            bridge.callback(callbackId, bridge.failed("Recording request superseded", 409))
            return
        }

        // The response body is sent unchanged, not the cached copy.
        bridge.callback(callbackId, responseBody)
    } catch (e: Exception) {
        bridge.callback(callbackId, bridge.failed(e.message ?: "Could not cache recording results"))
    }
}
