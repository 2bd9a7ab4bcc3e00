/*
 * Answers a note search from the web bridge. It reads the query from the JSON payload, runs the
 * repository search on the IO dispatcher, and sends the notes back under the callback id. A
 * separate helper collects one flow of an array into a shared channel, and the last collector to
 * finish closes that channel.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import ai.brironex.data.model.NoteType
import ai.brironex.ui.editor.NativeBridge
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Collects tasks[index] through an IndexedEmitter. remaining is shared by every collector of the
 * same array.
 */
private suspend fun emptyList(tasks: Array<Flow<Any?>>, index: Int, remaining: AtomicInteger, callback: SendChannel<Any?>) {
    try {
        tasks[index].collect(IndexedEmitter(callback, index))
    } finally {
        // Because this is in finally, it runs on completion, failure or cancellation. With three
        // flows, only the third decrement reaches 0 and closes the channel.
        if (remaining.decrementAndGet() == 0) {
            callback.close(null)
        }
    }
}

suspend fun NativeBridge.handleGetNotes(callbackId: String, data: JSONObject) {
    try {
        val keyword = data.optString("title", "")
        val page = data.optInt("pageNumber", 1)
        val pageSize = data.optInt("pageSize", 20)
        // An absent or empty category array gives null types, not an empty list.
        val types = data.optJSONArray("category")?.let { arr ->
            if (arr.length() > 0) {
                (0 until arr.length()).mapNotNull { i -> arr.optString(i) }
            } else null
        }

        val result = withContext(kotlinx.coroutines.Dispatchers.IO) {
            noteRepository.searchNotes(
                keyword = keyword.ifEmpty { null },
                types = types,
                page = page,
                pageSize = pageSize
            )
        }

        val resultArr = result.map { toJsMap(it) }
        // total is result.size, the count of notes returned for this page. For example, a page of
        // 7 notes gives total 7.
        callback(callbackId, success(mapOf("data" to resultArr, "meta" to mapOf("total" to result.size, "pageSize" to pageSize))))
    } catch (e: Exception) {
        AppLogger.e(e, "getNotes error")
        // After logging, every exception gives the caller the same generic message.
        callback(callbackId, failed("Query failed"))
    }
}

