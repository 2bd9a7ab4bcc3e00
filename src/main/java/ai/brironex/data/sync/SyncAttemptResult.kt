/*
 * Outcome of one sync attempt: awaiting authorization, success with the synced version and route,
 * or failure whose route may be null, matching the nullable route that decideAfterFailure accepts.
 */
package ai.brironex.data.sync

import ai.brironex.data.sync.endpoint.SyncEndpointRoute
import ai.brironex.data.sync.failure.SyncFailure

internal sealed interface SyncAttemptResult {

    data object AwaitingAuthorization : SyncAttemptResult

    data class Success(
        val syncedContentAt: Long,
        val endpointRoute: SyncEndpointRoute,
        val remotePath: String? = null,
    ) : SyncAttemptResult

    /**
     * [syncedContentAt] 记录失败尝试使用的本地版本。
     */
    data class Failure(
        val failure: SyncFailure,
        val endpointRoute: SyncEndpointRoute? = null,
        val syncedContentAt: Long? = null,
    ) : SyncAttemptResult
}
