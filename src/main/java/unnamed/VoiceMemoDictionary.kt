/*
 * The words the user keeps on the bound desktop for dictation (its stored item "dictation_words"
 * in the user's scope, read with mainAPI.storageGetItem), which a voice memo's recognizer gets as
 * its vocabulary. prefetch reads them once for the current account and desktop, reload reads them
 * again, and prepare, right before a voice memo starts, drops words held for another target and
 * starts a read; entries is what the last read gave. A read that fails keeps the words held, and
 * one that ends after a newer read began or after the target changed is dropped.
 */
package unnamed

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class VoiceMemoDictionary(
    private val scope: CoroutineScope,
    private val target: () -> SyncTarget?,
    private val request: suspend (SyncTarget, String, JSONArray) -> Any,
) {
    @Volatile
    var entries: List<String> = emptyList()
        private set
    @Volatile
    private var generation = 0L
    @Volatile
    private var loadedFor: SyncTarget? = null

    fun prefetch() {
        if (loadedFor != target()) reload()
    }

    fun prepare() {
        if (loadedFor == target()) return
        entries = emptyList()
        reload()
    }

    fun reload() {
        val current = target() ?: return
        val started = ++generation
        scope.launch {
            val params = JSONArray().put(JSONObject().put("name", "dictation_words").put("scope", "user"))
            val words = try {
                val reply = request(current, "mainAPI.storageGetItem", params)
                parseWords(reply as? JSONObject ?: JSONObject(reply.toString()))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger4.w(e, "Dictation words not read")
                null
            }
            if (words != null && started == generation && current == target()) {
                entries = words
                loadedFor = current
            }
        }
    }

    /** The stored item is a list of words, as a JSON array or as the JSON text of one; null when the desktop refused. */
    private fun parseWords(response: JSONObject): List<String>? {
        if (response.optInt("code", 200) != 200) return null
        val list = when (val data = response.opt("data")) {
            is JSONArray -> data
            is String -> if (data.isBlank()) JSONArray() else JSONArray(data)
            else -> JSONArray()
        }
        return (0 until list.length()).map { list.optString(it) }.filter { it.isNotBlank() }
    }
}
