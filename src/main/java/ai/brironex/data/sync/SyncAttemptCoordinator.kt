/*
 * Tracks, per note id, how many sync failures have happened and which endpoints have been tried
 * within one route generation, and feeds both into SyncFailurePolicy to decide what follows a
 * failed attempt. A caller gets a route from routeFor, which leaves out endpoints already tried,
 * then reports the outcome through completeSuccess or decideAfterFailure. A Retry decision stores
 * the new failure count, while success and Stop clear both maps. Both maps are concurrent, but a
 * read followed by a write for the same note is not atomic.
 */
package ai.brironex.data.sync

import ai.brironex.data.sync.endpoint.SyncEndpointManager
import ai.brironex.data.sync.endpoint.SyncEndpointRoute
import ai.brironex.data.sync.failure.SyncFailure
import ai.brironex.data.sync.policy.SyncFailureContext
import ai.brironex.data.sync.policy.SyncFailureDecision
import ai.brironex.data.sync.policy.SyncFailurePolicy

import java.util.concurrent.ConcurrentHashMap

/**
 * 维护同步失败计数和 endpoint 排除历史，并把原始失败转成记录级同步决策。
 */
internal class SyncAttemptCoordinator(
    private val endpointManager: SyncEndpointManager,
    private val maxFailureCount: Int,
    private val defaultRetryDelayMillis: Long,
) {

    /**
     * Keyed by note id; a missing entry means zero failures, so nextAttemptNumber returns 1.
     */
    private val failureCounts = ConcurrentHashMap<String, Int>()
    private val endpointAttemptHistory = ConcurrentHashMap<String, EndpointAttemptHistory>()

    init {
        // Both checks throw IllegalArgumentException, so a zero failure limit or a negative delay
        // fails at construction.
        require(maxFailureCount > 0)
        require(defaultRetryDelayMillis >= 0L)
    }

    /**
     * 记录 endpoint 成功状态，并清除对应记录的失败和 endpoint 历史。
     */
    suspend fun completeSuccess(noteId: String, route: SyncEndpointRoute): Boolean {
        // The endpoint manager is told first, and its result is returned even though the note's
        // own history is then cleared.
        val endpointOrderChanged = endpointManager.reportSuccess(route)
        reset(noteId)
        return endpointOrderChanged
    }

    /**
     * 返回记录同步失败后的调度决策。
     *
     * 只有 endpoint 管理器接受失败报告且该失败影响 endpoint 时，才会改动 endpoint 尝试历史。
     */
    suspend fun decideAfterFailure(
        noteId: String,
        failure: SyncFailure,
        route: SyncEndpointRoute?,
    ): SyncFailureDecision {
        // With no route, nothing is reported and the report is null, so the endpoint history is
        // left as it was.
        val failureReport = route?.let { selectedRoute ->
            endpointManager.reportFailure(selectedRoute, failure)
        }
        val shouldChangeEndpoint = failureReport?.accepted == true &&
            failureReport.endpointAffected

        val endpointHistory = if (shouldChangeEndpoint) {
            val selectedRoute = requireNotNull(route)
            // History from an older generation is dropped, so ids from an earlier endpoint set
            // never exclude current endpoints; for example, stored generation 3 with {a} and a
            // failure on b in generation 4 give {b}.
            val current = endpointAttemptHistory[noteId]
                ?.takeIf { it.generation == selectedRoute.generation }
            EndpointAttemptHistory(
                generation = selectedRoute.generation,
                endpointIds = (current?.endpointIds.orEmpty() +
                    selectedRoute.endpoint.id),
            ).also { endpointAttemptHistory[noteId] = it }
        } else {
            null
        }

        // Without an endpoint change this is false and the tried count is 0.
        val hasAlternative = endpointHistory?.let {
            endpointManager.pick(it.endpointIds, it.generation) != null
        } ?: false
        // This is the count from before this failure; a Retry decision carries the count to store.
        val currentFailureCount = failureCounts.getOrDefault(noteId, 0)
        val decision = SyncFailurePolicy.decide(
            failure = failure,
            context = SyncFailureContext(
                previousFailureCount = currentFailureCount,
                maxFailureCount = maxFailureCount,
                defaultRetryDelayMillis = defaultRetryDelayMillis,
                endpointAffected = shouldChangeEndpoint,
                attemptedEndpointCount = endpointHistory?.endpointIds?.size ?: 0,
                hasAlternativeEndpoint = hasAlternative,
            ),
        )
        when (decision) {
            is SyncFailureDecision.Retry -> {
                failureCounts[noteId] = decision.failureCount
                // The pick above returned null with exactly these exclusions, and routeFor would
                // repeat it, so keeping the history would leave the next attempt without a route.
                if (shouldChangeEndpoint &&
                    endpointHistory?.endpointIds?.size == 1 &&
                    !hasAlternative
                ) {
                    // 只尝试过一个 endpoint 且没有其他可选 endpoint 时，清除尝试历史。
                    endpointAttemptHistory.remove(noteId)
                }
            }
            // Count and history are both kept, so the next attempt resumes with the same
            // exclusions.
            SyncFailureDecision.WaitForNetwork -> Unit
            is SyncFailureDecision.Stop -> reset(noteId)
        }
        return decision
    }

    fun nextAttemptNumber(noteId: String): Int {
        return failureCounts.getOrDefault(noteId, 0) + 1
    }

    fun reset(noteId: String) {
        failureCounts.remove(noteId)
        endpointAttemptHistory.remove(noteId)
    }

    /**
     * 按该记录已尝试过的 endpoint 历史选择下一条路由。
     */
    suspend fun routeFor(noteId: String): SyncEndpointRoute? {
        // With no history, nothing is excluded and the generation is null.
        val attemptHistory = endpointAttemptHistory[noteId]
        return endpointManager.pick(
            excludedEndpointIds = attemptHistory?.endpointIds.orEmpty(),
            exclusionsGeneration = attemptHistory?.generation,
        )
    }

    /**
     * The ids only mean something within this generation.
     */
    data class EndpointAttemptHistory(
        val generation: Long,
        val endpointIds: Set<String>,
    )
}
