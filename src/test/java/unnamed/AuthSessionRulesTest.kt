package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The mobile account session's renewal (the mobile connection socket's auth.renew rests on it): when it refreshes, what it keeps, and a refused account. */
@RunWith(RobolectricTestRunner::class)
class AuthSessionRulesTest {
    private var stored: String? = null
    private val storage = AccountStorage({ stored }, { stored = it })
    private val config = PlatformConfig.parse("""{"config_url":"https://p.example/c","deployment_id":"d1"}""", "https://p.example/c")

    private fun session(refresh: suspend (Session2, String) -> Session2): AuthSession {
        val entry = ProfileEntry(config, "member-1", "Team", Session2("token-1", "refresh-1", 3600.0, "session-1", expiresIn(30)), "phone-1", null)
        val state = storage.loadState()
        state.getJSONObject("accounts").put(entry.id, AccountStorage.accountToJson(entry))
        storage.writeState(state)
        val vault = AccountVault(storage) { false }
        AccountVault.selectAccount(vault, entry.id)
        return AuthSession(storage, vault, vault.currentAccount, object : SessionInvoker {
            override suspend fun invoke(settings: PlatformConfig, session: Session2, requestId: String) = refresh(session, requestId)
        })
    }

    @Test
    fun aTokenThatRunsOutWithinAMinuteIsRefreshedAndKeptAndARefusedAccountStaysRefused() = runBlocking {
        val refreshes = mutableListOf<String>()
        val renewing = session { old, requestId ->
            refreshes += old.accessToken
            Session2("token-2", "refresh-2", 3600.0, "session-1", expiresIn(3600))
        }
        assertEquals("token-2", renewing.acquire(null).tokens.accessToken)
        // The new token is stored and lasts an hour: the next renewal hands it out without a refresh.
        assertEquals("token-2", renewing.acquire(null).tokens.accessToken)
        assertEquals("token-2", storage.accounts.single().tokens.accessToken)
        assertEquals(listOf("token-1"), refreshes)

        stored = null
        val refused = session { _, _ -> throw ApiException(401, "UNAUTHORIZED") }
        assertThrows(ApiException::class.java) { runBlocking { refused.acquire(null) } }
        val again = assertThrows(IllegalStateException::class.java) { runBlocking { refused.acquire(null) } }
        assertEquals("Enterprise session requires reconnection", again.message)
    }
}
