/*
 * Chooses which sync endpoint to use and tracks failures per endpoint, keeping all of it in one
 * State snapshot guarded by stateMutex. Callers get a SyncEndpointRoute from pick,
 * onNetworkChanged or refresh, then report the outcome through reportSuccess or reportFailure.
 * Reports are ignored when the route's generation is stale. onNetworkChanged starts a new
 * generation, resets every health entry and prefers the fallback again. refresh probes all
 * endpoints concurrently outside the lock, then applies the fastest result only if no other state
 * change or selection happened in between.
 */
package ai.brironex.data.sync.endpoint

import ai.brironex.data.sync.failure.SyncFailure
import ai.brironex.data.sync.failure.SyncNetworkFailureReason
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.SyncEndpoint

class SyncEndpointManager(
    private val endpoints: List<SyncEndpoint>,
    private val fallbackEndpoint: SyncEndpoint,
    private val probeEndpoint: suspend (SyncEndpoint) -> Long?,
) {
    /**
     * Ids must be unique because health is keyed by id, and getValue lookups in pickLocked and
     * reportFailure need every endpoint id in that map.
     */
    init {
        require(endpoints.isNotEmpty())
        require(endpoints.any { it.id == fallbackEndpoint.id })
        require(endpoints.map(SyncEndpoint::id).toSet().size == endpoints.size)
    }

    /**
     * Reset to zero by a success report, a successful probe or a network change, and incremented
     * only by reportFailure.
     */
    data class EndpointHealth(val consecutiveFailures: Int = 0)

    /**
     * Snapshot taken before refresh starts probing; all three values must still match afterwards
     * for the probe result to be applied.
     */
    data class SelectionTicket(
        val generation: Long,
        val revision: Long,
        val token: Long,
    )

    /**
     * generation changes only in onNetworkChanged, while revision is bumped by every state update,
     * so a revision match means nothing changed at all.
     */
    data class State(
        val generation: Long,
        val revision: Long,
        val preferredEndpointId: String,
        val healthByEndpointId: Map<String, EndpointHealth>,
    )

    private val stateMutex: Mutex = Mutex()
    private var state: State =
        State(
            generation = 0L,
            revision = 0L,
            preferredEndpointId = fallbackEndpoint.id,
            healthByEndpointId = endpoints.associate { it.id to EndpointHealth() },
        )
    /**
     * Bumped by both onNetworkChanged and refresh, so a newer refresh invalidates an older one's
     * ticket even when State itself is unchanged.
     */
    private var latestSelectionToken: Long = 0L

    suspend fun onNetworkChanged(): SyncEndpointRoute =
        stateMutex.withLock {
            latestSelectionToken += 1L
            state =
                State(
                    generation = state.generation + 1L,
                    revision = state.revision + 1L,
                    preferredEndpointId = fallbackEndpoint.id,
                    healthByEndpointId = endpoints.associate { it.id to EndpointHealth() },
                )
            // Cannot be null: with no exclusions and a non-empty endpoints list, pickLocked always
            // has a candidate.
            checkNotNull(pickLocked(emptySet()))
        }

    suspend fun pick(
        excludedEndpointIds: Set<String> = emptySet(),
        exclusionsGeneration: Long? = null,
    ): SyncEndpointRoute? =
        stateMutex.withLock {
            // Exclusions recorded under another generation are dropped, e.g. ids excluded in
            // generation 3 no longer apply once a network change makes it 4.
            val effectiveExcluded =
                if (exclusionsGeneration == null || exclusionsGeneration == state.generation) {
                    excludedEndpointIds
                } else {
                    emptySet()
                }
            pickLocked(effectiveExcluded)
        }

    suspend fun refresh(): SyncEndpointRoute {
        val ticket =
            stateMutex.withLock {
                latestSelectionToken += 1L
                SelectionTicket(
                    generation = state.generation,
                    revision = state.revision,
                    token = latestSelectionToken,
                )
            }
        // A throwing probe counts as unreachable (null), but cancellation is rethrown so
        // cancelling refresh stops the sibling probes.
        val probeResults =
            coroutineScope {
                endpoints.map { endpoint ->
                    async {
                        endpoint to    try {
                            probeEndpoint(endpoint)
                        } catch (throwable: CancellationException) {
                            throw throwable
                        } catch (_: Exception) {
                            null
                        }
                    }
                }.awaitAll()
            }
        return stateMutex.withLock {
            if (
                ticket.generation == state.generation &&
                ticket.revision == state.revision &&
                ticket.token == latestSelectionToken
            ) {
                // Lowest latency wins, e.g. A=120, B=null, C=40 picks C; ties go to the earlier
                // endpoint in list order.
                val winner =
                    probeResults
                        .mapNotNull { (endpoint, latencyMs) -> latencyMs?.let { endpoint to it } }
                        .minByOrNull { (_, latencyMs) -> latencyMs }
                        ?.first
                // When every probe fails, state is left untouched. Failed probes never add to
                // failure counts; only successful ones reset health.
                if (winner != null) {
                    val healthByEndpointId = state.healthByEndpointId.toMutableMap()
                    probeResults.forEach { (endpoint, latencyMs) ->
                        if (latencyMs != null) {
                            healthByEndpointId[endpoint.id] = EndpointHealth()
                        }
                    }
                    state =
                        state.copy(
                            revision = state.revision + 1L,
                            preferredEndpointId = winner.id,
                            healthByEndpointId = healthByEndpointId,
                        )
                }
            }
            // A route is returned even when the ticket was stale, reflecting whatever the current
            // state is.
            checkNotNull(pickLocked(emptySet()))
        }
    }

    internal suspend fun reportFailure(
        route: SyncEndpointRoute,
        failure: SyncFailure,
    ): SyncEndpointFailureReport =
        stateMutex.withLock {
            // Routes from an earlier generation predate the last network change and are rejected.
            if (route.generation != state.generation) {
                SyncEndpointFailureReport(accepted = false, endpointAffected = false)
            } else if (!affectsEndpointHealth(failure)) {
                SyncEndpointFailureReport(accepted = true, endpointAffected = false)
            } else {
                val healthByEndpointId = state.healthByEndpointId.toMutableMap()
                val currentHealth = healthByEndpointId.getValue(route.endpoint.id)
                val updatedHealth = currentHealth.copy(consecutiveFailures = currentHealth.consecutiveFailures + 1)
                healthByEndpointId[route.endpoint.id] = updatedHealth
                // The new preferred endpoint is the other one with the fewest failures, e.g. A
                // fails (1), B=0, C=2 picks B. With a single endpoint the list is empty and the
                // preference stays.
                val nextEndpoint =
                    endpoints
                        .filter { it.id != route.endpoint.id }
                        .minByOrNull { healthByEndpointId.getValue(it.id).consecutiveFailures }
                state =
                    state.copy(
                        revision = state.revision + 1L,
                        preferredEndpointId = nextEndpoint?.id ?: state.preferredEndpointId,
                        healthByEndpointId = healthByEndpointId,
                    )
                SyncEndpointFailureReport(accepted = true, endpointAffected = true)
            }
        }

    /**
     * Returns false for a stale generation; otherwise it clears this endpoint's failures and makes
     * it preferred.
     */
    suspend fun reportSuccess(route: SyncEndpointRoute): Boolean =
        stateMutex.withLock {
            if (route.generation != state.generation) {
                false
            } else {
                val healthByEndpointId = state.healthByEndpointId.toMutableMap()
                healthByEndpointId[route.endpoint.id] = EndpointHealth()
                state =
                    state.copy(
                        revision = state.revision + 1L,
                        preferredEndpointId = route.endpoint.id,
                        healthByEndpointId = healthByEndpointId,
                    )
                true
            }
        }

    /**
     * Network failures count unless the reason is UNAVAILABLE, and remote failures count only for
     * 408 and 5xx, so a 404 leaves health alone.
     */
    private fun affectsEndpointHealth(failure: SyncFailure): Boolean =
        when (failure) {
            is SyncFailure.Network -> failure.reason != SyncNetworkFailureReason.UNAVAILABLE
            is SyncFailure.Remote -> failure.httpCode == 408 || failure.httpCode in 500..599
            is SyncFailure.Local, SyncFailure.Unexpected -> false
        }

    /**
     * Must run with stateMutex held. The preferred endpoint wins unless excluded; otherwise the
     * fewest failures wins, in list order on ties. Returns null only when every endpoint is
     * excluded.
     */
    private fun pickLocked(excludedEndpointIds: Set<String>): SyncEndpointRoute? {
        val candidates = endpoints.filter { it.id !in excludedEndpointIds }
        if (candidates.isEmpty()) return null
        val preferred = candidates.firstOrNull { it.id == state.preferredEndpointId }
        val endpoint =
            preferred
                ?: candidates.minByOrNull { state.healthByEndpointId.getValue(it.id).consecutiveFailures }
                ?: return null
        return SyncEndpointRoute(endpoint = endpoint, generation = state.generation)
    }
}
