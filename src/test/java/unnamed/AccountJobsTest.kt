package unnamed

import org.robolectric.RuntimeEnvironment
import com.tencent.mmkv.MMKV
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import org.robolectric.shadows.ShadowDialog
import stubs.server.AppApiServer

/** The account jobs against the app API stand-in on 127.0.0.1, through the app's own classes. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    companion object {
        // ApiClients reads its hosts once per process, so one stand-in serves every test.
        val server: AppApiServer by lazy { AppApiServer.shared() }
    }

    @Before
    fun openStorage() {
        server.accessLifetimeSeconds = 30L * 24 * 3600
        RecordingController.isSessionRunning = false
        MMKV.initialize(RuntimeEnvironment.getApplication())
        SecureStorage.mmkv = MMKV.mmkvWithID("brironex_secure", MMKV.SINGLE_PROCESS_MODE, null)
    }

    /** What a scanned scan-code token does: sign in, then make the account the phone's personal one. */
    private fun bind(code: String): AccountRecord {
        val payload = QrPayloadParser.parse(code) as RawQrPayload
        val record = runBlocking { AuthRepository.getInstance().scanCodeLogin(payload.content) }.getOrThrow()
        SecureStorage.getConfig().setLocalAccount(record.accountId, record.region) {}
        return record
    }

    @Test
    fun aBindingLinkCarriesTheTokenAndRefusedCodesBindNothing() {
        // Dots are escaped: a value with two plain dots is read as a bare token.
        bind("exampleapp://app/bind?scan_token=" + server.issueScanToken(102).replace(".", "%2E"))
        assertEquals("102", SecureStorage.resolveAccount()!!.accountId)
        for (code in listOf("hello", "https://example.invalid/bind", "exampleapp://app/bind?scan_token=", "exampleapp://app/pair?scan_token=abc", "exampleapp://app/bind?code=abc")) {
            assertTrue(code, runCatching { QrPayloadParser.parse(code) }.isFailure)
        }
        // A token the sign-in did not issue, or one already used, is refused and nothing is stored.
        val used = server.issueScanToken(103)
        bind(used)
        val again = runBlocking { AuthRepository.getInstance().scanCodeLogin(used) }
        assertTrue(again.isFailure)
        assertEquals("invalid scan token", again.exceptionOrNull()!!.message)
    }

    @Test
    fun aTokenNearItsExpiryIsRefreshedWhenTheAppComesToTheForeground() {
        server.accessLifetimeSeconds = 3600
        val record = bind(server.issueScanToken(105))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { SecureStorage.resolveAccount()!!.accessToken != record.accessToken }
        val stored = SecureStorage.resolveAccount()!!
        assertNotEquals(record.accessToken, stored.accessToken)
        assertNotEquals(record.refreshToken, stored.refreshToken)
        server.accessLifetimeSeconds = 30L * 24 * 3600
        assertEquals(RefreshResult.Refreshed, runBlocking { TokenManager.checkForegroundRefresh() })
        // A token with more than seven days left is kept.
        assertEquals(RefreshResult.NotNeeded, runBlocking { TokenManager.checkForegroundRefresh() })
    }

    @Test
    fun anExpiredSignInAsksForRebinding() {
        server.accessLifetimeSeconds = 3600
        bind(server.issueScanToken(106))
        server.expire(106)
        assertEquals(RefreshResult.AuthExpired, runBlocking { TokenManager.checkForegroundRefresh() })
        assertEquals("106", TokenManager.tokenFlow.value!!.accountId)
        val kept = SecureStorage.getLegacyStore().getWorkspaceAccount("106", AccountScope.GLOBAL)!!
        assertTrue(kept.requiresRebind)
        assertNull(kept.accessToken)
        assertFalse(AuthRepository.getInstance().hasCredentials())
        assertEquals(RefreshResult.NoCredentials, runBlocking { TokenManager.checkForegroundRefresh() })
        // Scanning a new code of the same account binds it again.
        bind(server.issueScanToken(106))
        assertFalse(SecureStorage.resolveAccount()!!.requiresRebind)
        assertTrue(AuthRepository.getInstance().hasCredentials())
    }

    @Test
    fun switchingBetweenBoundAccountsWaitsForRecordings() {
        bind(server.issueScanToken(112))
        bind(server.issueScanToken(113))
        val vault = SecureStorage.getConfig()
        RecordingController.isSessionRunning = true
        assertTrue(runCatching { vault.setLocalAccount("112", AccountScope.GLOBAL) {} }.exceptionOrNull() is AccountSwitchBlockedException)
        assertEquals("113", TokenManager.loadCredentials()!!.auid)
        RecordingController.isSessionRunning = false
        vault.setLocalAccount("112", AccountScope.GLOBAL) {}
        assertEquals("112", TokenManager.loadCredentials()!!.auid)
        // Signing out of the personal account keeps its record for a later rebind.
        SecureStorage.setEnterpriseMode(true)
        assertNull(TokenManager.loadCredentials())
        assertTrue(SecureStorage.getLegacyStore().getWorkspaceAccount("112", AccountScope.GLOBAL)!!.requiresRebind)
    }

    @Test
    fun unbindingThePhoneSendsASignedDelete() {
        bind(server.issueScanToken(107))
        val api = ApiClients.getUnbindApi(AccountScope.GLOBAL)
        val response = runBlocking { api.api.unbind(AuthRequestContext(TokenManager.loadCredentials()!!)) }
        assertEquals(200, response.code())
        assertFalse(107L in server.boundDevices)
    }

    /** Starts the main screen and taps the header menu's "unbind", then both confirmations (the second one's negative button). */
    private fun unbindFromTheHeader(main: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()): MainActivity {
        chooseInTheHeaderMenu(main, "unbind")
        (ShadowDialog.getLatestDialog() as MessageDialog).getButton(-1).performClick()
        (ShadowDialog.getLatestDialog() as MessageDialog).getButton(-2).performClick()
        return main
    }

    @Test
    fun unbindingFromTheHeaderMenuKeepsTheNotesEmptiesTheTrashAndShowsTheAccounts() {
        // A refused unbind (the sign-in expired) cleans nothing, stays on the screen and asks to sign in again.
        bind(server.issueScanToken(120))
        server.expire(120)
        val refused = unbindFromTheHeader()
        fun asked() = (ShadowDialog.getLatestDialog() as? MessageDialog)?.titleView?.text == refused.getString(ai.brironex.R.string.reauthorize_title)
        waitFor { asked() }
        assertTrue(asked() && SecureStorage.getLegacyStore().getWorkspaceAccount("120", AccountScope.GLOBAL)!!.requiresRebind)
        assertFalse(refused.isFinishing)
        assertTrue(120L in server.boundDevices)
        // Asked later, the phone binds another account: the expiry is answered and not asked again once it is unbound.
        (ShadowDialog.getLatestDialog() as MessageDialog).getButton(-2).also { assertTrue(it.isShown) }.performClick()

        bind(server.issueScanToken(121))
        val notes = (RuntimeEnvironment.getApplication() as BrironexApp).noteRepository
        val kept = runBlocking { notes.createNote("kept", "text") }
        val trashed = runBlocking { notes.createNote("trashed", "text").also { notes.noteDao.markDeleted(it, 1L) } }
        val main = unbindFromTheHeader()
        waitFor { main.isFinishing }
        assertFalse(121L in server.boundDevices)
        assertFalse(AuthRepository.getInstance().hasCredentials())
        assertNull(SecureStorage.getConfig().currentAccount.personalId)
        val restart = shadowOf(main).nextStartedActivity
        assertTrue(restart.getBooleanExtra("show_accounts_after_unbind", false))
        assertFalse(restart.getBooleanExtra("unbind_cleanup_failed", true))
        // The screen again, with the phone's accounts to choose from.
        val again = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        waitFor { (ShadowDialog.getLatestDialog() as? MessageDialog)?.titleView?.text == again.getString(ai.brironex.R.string.accounts_title) }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && (it as? MessageDialog)?.titleView?.text == again.getString(ai.brironex.R.string.reauthorize_title) })
        assertNotNull(runBlocking { notes.noteDao.getNoteById(kept) })
        assertNull(runBlocking { notes.noteDao.getNoteById(trashed) })
    }

    @Test
    fun anUnbindRefusedWhileTheStartsRefreshRunsWaitsForItAndGoesThrough() {
        // The phone was away longer than the access token lasts; the start's refresh is slow.
        server.accessLifetimeSeconds = 1
        bind(server.issueScanToken(122))
        Thread.sleep(1100)
        server.accessLifetimeSeconds = 30L * 24 * 3600
        server.refreshGate = CountDownLatch(1)
        val arrived = server.refreshesArrived
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { server.refreshesArrived > arrived }
        // The unbind's DELETE is refused (401) while that refresh runs, then the refresh answers.
        unbindFromTheHeader(main)
        waitFor(seconds = 2) { false }
        server.refreshGate!!.countDown()
        waitFor { main.isFinishing }
        assertTrue(main.isFinishing)
        assertFalse(122L in server.boundDevices)
    }

    @Test
    fun aRefusedTokenIsRefreshedOnceAndTheRequestRetried() {
        server.accessLifetimeSeconds = 0
        bind(server.issueScanToken(108))
        server.accessLifetimeSeconds = 3600
        val api = ApiClients.getUnbindApi(AccountScope.GLOBAL).api
        val response = runBlocking { api.unbind(AuthRequestContext(TokenManager.loadCredentials()!!)) }
        assertEquals(200, response.code())
        assertFalse(108L in server.boundDevices)
        // Once the sign-in is expired the 401 comes back and the account must be bound again,
        // also while its token has weeks left: the refusal itself asks for the refresh.
        server.accessLifetimeSeconds = 30L * 24 * 3600
        bind(server.issueScanToken(109))
        server.expire(109)
        val refused = runBlocking { api.unbind(AuthRequestContext(TokenManager.loadCredentials()!!)) }
        assertEquals(401, refused.code())
        assertTrue(SecureStorage.getLegacyStore().getWorkspaceAccount("109", AccountScope.GLOBAL)!!.requiresRebind)
    }

    @Test
    fun requestsWithoutCredentialsOfTheirSessionAreNotSent() {
        bind(server.issueScanToken(110))
        val stale = TokenManager.loadCredentials()!!
        bind(server.issueScanToken(111))
        val api = ApiClients.getUnbindApi(AccountScope.GLOBAL).api
        assertTrue(runCatching { runBlocking { api.unbind(AuthRequestContext(stale)) } }.exceptionOrNull() is UnauthorizedSessionException)
        assertTrue(110L in server.boundDevices)
    }

    @Test
    fun domesticAppRegistrationHappensOnce() {
        runBlocking { AuthRepository.getInstance().ensureAppRegistered() }
        val first = SecureStorage.loadCredentials(AccountScope.CN)!!
        runBlocking { AuthRepository.getInstance().ensureAppRegistered() }
        assertEquals(first, SecureStorage.loadCredentials(AccountScope.CN))
        assertNull(SecureStorage.loadCredentials(AccountScope.GLOBAL))
    }

    @Test
    fun theShownNameFallsBackFromNicknameToRealNameToTheDefault() {
        val repository = AuthRepository.getInstance()
        fun user(json: String) = repository.parseUserInfo(AccountRecord("5", "a", "r", json))
        assertNull(user("""{"auid":6,"nickname":"Other"}"""))
        assertEquals(AuthUser("Real", null, null), user("""{"auid":5,"nickname":"","realname":"Real","favorite_email":"  "}"""))
        assertEquals("User", user("""{"auid":5}""")!!.displayName)
        assertEquals("a@b.example", user("""{"nickname":"N","favorite_email":" a@b.example "}""")!!.email)
        assertNull(user("not json"))
    }
}
