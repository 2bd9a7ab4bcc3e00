package ai.brironex.data.sync.policy

import ai.brironex.data.sync.failure.SyncFailure
import ai.brironex.data.sync.failure.SyncNetworkFailureReason
import org.junit.Assert.assertEquals
import org.junit.Test

class SyncFailurePolicyTest {
    private val context = SyncFailureContext(previousFailureCount = 1, maxFailureCount = 3, defaultRetryDelayMillis = 5_000)

    @Test
    fun offlineWaitsWithoutUsingAnAttempt() {
        val decision = SyncFailurePolicy.decide(
            SyncFailure.Network(SyncNetworkFailureReason.UNAVAILABLE),
            context.copy(previousFailureCount = 2),
        )
        assertEquals(SyncFailureDecision.WaitForNetwork, decision)
    }

    @Test
    fun clientErrorsStopButThrottlingRetriesAfterTheLongerDelay() {
        assertEquals(SyncFailureDecision.Stop(2), SyncFailurePolicy.decide(SyncFailure.Remote(httpCode = 404), context))
        assertEquals(
            SyncFailureDecision.Retry(failureCount = 2, delayMillis = 30_000),
            SyncFailurePolicy.decide(SyncFailure.Remote(httpCode = 429, retryAfterMillis = 30_000), context),
        )
    }

    @Test
    fun lastAttemptAndExhaustedEndpointsStop() {
        val server = SyncFailure.Remote(httpCode = 503)
        assertEquals(SyncFailureDecision.Stop(3), SyncFailurePolicy.decide(server, context.copy(previousFailureCount = 2)))
        assertEquals(
            SyncFailureDecision.Stop(2),
            SyncFailurePolicy.decide(server, context.copy(endpointAffected = true, attemptedEndpointCount = 2)),
        )
    }
}
