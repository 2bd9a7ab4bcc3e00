/*
 * Publishes a recording's summary to recordingSummaries by first clearing it, then reloading it
 * each time the view model's recordings list changes. RecordingsCore gets three callbacks: read
 * the app's results cache, query the server for statuses by upload IDs, and write results back to
 * that cache.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.BrironexApp
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * Turns the callback request into a suspend call that resumes with whatever content the chat hub
 * hands back.
 */
private suspend fun MainActivity.fetchRecordingStatusesByUploadIds(
    uploadIds: List<String>,
): JSONObject? = suspendCancellableCoroutine { cont ->
    val service = chatHubService
    val payload = JSONObject().put("upload_ids", JSONArray(uploadIds))
    service.withEndpoint {
        service.sendChatHubRequest("/v1/mobile/recordings/status", payload) { content ->
            cont.resume(content)
        }
    }
}

/**
 * 加载录音摘要：先重置 recordingSummaries，再随 ViewModel 状态变化加载该录音的结果。
 */
suspend fun MainActivity.loadRecordingSummary(recordingId: String?) {

    // Runs before the null check, so even a null id clears stale summaries.
    recordingSummaries.value = recordingId to emptyMap()

    if (recordingId == null) return

    val cache = (application as BrironexApp).recordingResultsCache

    val recordingsCore = RecordingsCore(
        // 本地缓存读取
        { cache.read(recordingId) },

        // 状态查询：向服务端请求录音状态
        { uploadIds -> fetchRecordingStatusesByUploadIds(uploadIds) },

        // 结果写回本地缓存
        { results -> cache.write(recordingId, results) },
    )

    viewModel.uiState
        .map { it.recordings }
        .distinctUntilChanged()
        .collectLatest {
            recordingSummaries.value = recordingsCore.load(recordingId)
        }
}
