package ai.brironex.data.sync

import ai.brironex.data.sync.endpoint.SyncEndpointManager
import ai.brironex.data.sync.failure.SyncFailure
import ai.brironex.data.sync.policy.SyncFailureDecision
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.SyncEndpoint

class SyncAttemptCoordinatorTest {
    private val a = SyncEndpoint("a", "http://127.0.0.1:1/")
    private val b = SyncEndpoint("b", "http://127.0.0.1:2/")
    private val manager = SyncEndpointManager(listOf(a, b), a) { null }
    private val coordinator = SyncAttemptCoordinator(manager, maxFailureCount = 3, defaultRetryDelayMillis = 1_000)

    @Test
    fun serverErrorMovesTheNoteToTheOtherEndpointThenStopsWhenBothFailed() = runBlocking {
        val first = coordinator.routeFor("n1")!!
        assertEquals("a", first.endpoint.id)
        val decision = coordinator.decideAfterFailure("n1", SyncFailure.Remote(httpCode = 503), first)
        assertEquals(SyncFailureDecision.Retry(failureCount = 1, delayMillis = 1_000), decision)
        assertEquals(2, coordinator.nextAttemptNumber("n1"))
        val second = coordinator.routeFor("n1")!!
        assertEquals("b", second.endpoint.id)
        // Both endpoints of this generation have now failed: no alternative is left.
        assertEquals(SyncFailureDecision.Stop(2), coordinator.decideAfterFailure("n1", SyncFailure.Remote(httpCode = 500), second))
        assertEquals(1, coordinator.nextAttemptNumber("n1"))
    }

    @Test
    fun timeoutMovesThePreferredEndpointClientErrorStopsSuccessClearsTheCount() = runBlocking {
        val route = coordinator.routeFor("n2")!!
        val timeout = coordinator.decideAfterFailure("n2", SyncFailure.Network(ai.brironex.data.sync.failure.SyncNetworkFailureReason.TIMEOUT), route)
        assertTrue(timeout is SyncFailureDecision.Retry)
        assertEquals(SyncFailureDecision.Stop(1), coordinator.decideAfterFailure("n3", SyncFailure.Remote(httpCode = 404), coordinator.routeFor("n3")))
        assertEquals("b", coordinator.routeFor("n3")!!.endpoint.id)
        assertTrue(coordinator.completeSuccess("n2", coordinator.routeFor("n2")!!))
        assertEquals(1, coordinator.nextAttemptNumber("n2"))
    }

    @Test
    fun networkChangeStartsANewGenerationThatIgnoresOldReports() = runBlocking {
        val old = manager.pick()!!
        val fresh = manager.onNetworkChanged()
        assertEquals(old.generation + 1, fresh.generation)
        assertEquals(false, manager.reportFailure(old, SyncFailure.Remote(httpCode = 503)).accepted)
        assertEquals(false, manager.reportSuccess(old))
        // The probe result decides: only b answers.
        val probed = SyncEndpointManager(listOf(a, b), a) { if (it.id == "b") 40L else null }
        assertEquals("b", probed.refresh().endpoint.id)
    }
}
