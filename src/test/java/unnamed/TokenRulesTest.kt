package unnamed

import java.util.Base64
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TokenRulesTest {
    private fun jwt(claims: String) = "eyJhbGciOiJub25lIn0." +
        Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".sig"

    private val session = RefreshCredentials("app", "key", "7", "old", "r", AccountScope.GLOBAL)

    @Test
    fun tokensWithinSevenDaysOfExpiryOrUnreadableNeedARefresh() {
        val now = System.currentTimeMillis() / 1000
        val validator = ExpirationValidator()
        assertTrue(validator.invoke(jwt("""{"exp":${now + 3600}}""")))
        assertFalse(validator.invoke(jwt("""{"exp":${now + 700000}}""")))
        assertTrue(validator.invoke(jwt("""{"sub":1}""")))
        assertTrue(validator.invoke("opaque"))
        assertEquals("42", Validation.parseAuidFromToken(jwt("""{"auid":42}""")))
        assertEquals(null, Validation.parseAuidFromToken("opaque"))
    }

    @Test
    fun oneRefreshRunsAtATimeAndItsOutcomeIsReported() = runBlocking {
        val gate = CompletableDeferred<TokenRefreshResult>()
        var saved: Pair<String, String?>? = null
        var expired = false
        val coordinator = TokenRefreshCoordinator({ session }, { it == "old" }, { gate.await() }, { a, r -> saved = a to r }, { expired = true })
        val first = async { coordinator.refresh() }
        while (!coordinator.refreshing.get()) kotlinx.coroutines.yield()
        assertEquals(RefreshResult.AlreadyRefreshing, coordinator.refresh())
        gate.complete(TokenRefreshResult.Success("new", null))
        assertEquals(RefreshResult.Refreshed, first.await())
        assertEquals("new" to null, saved)
        assertFalse(coordinator.refreshing.get())

        val expiring = TokenRefreshCoordinator({ session }, { true }, { TokenRefreshResult.AuthExpired }, { _, _ -> }, { expired = true })
        assertEquals(RefreshResult.AuthExpired, expiring.refresh())
        assertTrue(expired)
        val failing = TokenRefreshCoordinator({ session }, { true }, { error("offline") }, { _, _ -> }, {})
        assertEquals(RefreshResult.Failed, failing.refresh())
        assertFalse(failing.refreshing.get())
        assertEquals(RefreshResult.NotNeeded, TokenRefreshCoordinator({ session }, { false }, { error("unused") }, { _, _ -> }, {}).refresh())
        assertEquals(RefreshResult.NoCredentials, TokenRefreshCoordinator({ null }, { true }, { error("unused") }, { _, _ -> }, {}).refresh())
    }
}
