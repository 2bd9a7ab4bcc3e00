package ai.brironex.ui.main

import ai.brironex.MainActivity
import ai.brironex.R
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.tencent.mmkv.MMKV
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.AppApiServer
import unnamed.chooseInTheHeaderMenu
import unnamed.header
import unnamed.PopMenuItem
import unnamed.AccountScope
import unnamed.ActiveChecks
import unnamed.AccountStorage
import unnamed.AuthRepository
import unnamed.InstanceCache
import unnamed.MessageDialog
import unnamed.QrPayloadParser
import unnamed.RawQrPayload
import unnamed.RecordingController
import unnamed.SecureStorage
import unnamed.TokenManager
import unnamed.hubWithDesktopABound
import unnamed.theChatTabReachesTheBoundDesktop
import unnamed.waitFor

/**
 * From the header's "Show accounts": the list switches to another stored account (the busy
 * dialog, then the screen again) and its reset signs the personal account out, keeping its record
 * for a rebind; after the switch the screen reaches the chat hub as the new account (the
 * hub stand-in in SyncServer; "Sign in again" is ScanJobsTest's). The legacy notes
 * check on resume: while no account owns the legacy workspace, the phone's notes from before
 * accounts go into the one stored account's workspace.
 */
@RunWith(RobolectricTestRunner::class)
class AccountDialogsJobTest {
    companion object {
        val server: AppApiServer by lazy { AppApiServer.shared() }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun openStorage() {
        RecordingController.isSessionRunning = false
        MMKV.initialize(app)
        SecureStorage.mmkv = MMKV.mmkvWithID("brironex_secure", MMKV.SINGLE_PROCESS_MODE, null)
    }

    private fun idleUntil(condition: () -> Boolean) = waitFor(step = Duration.ofMillis(50), condition = condition)

    private fun bind(auid: Long) {
        val payload = QrPayloadParser.parse(server.issueScanToken(auid)) as RawQrPayload
        val record = runBlocking { AuthRepository.getInstance().scanCodeLogin(payload.content) }.getOrThrow()
        SecureStorage.getConfig().setLocalAccount(record.accountId, record.region) {}
    }

    private fun accountList(activity: MainActivity): MessageDialog {
        chooseInTheHeaderMenu(activity, "accounts")
        return ShadowDialog.getLatestDialog() as MessageDialog
    }

    private fun rows(dialog: MessageDialog): List<View> =
        (0 until dialog.rootLayout.childCount).map { dialog.rootLayout.getChildAt(it) }

    @Test
    fun theAccountListSwitchesAccountsAndItsResetSignsOut() {
        val hub = hubWithDesktopABound()
        bind(201)
        bind(202)
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = accountList(first)
        assertEquals(first.getString(R.string.accounts_title), list.titleView.text.toString())
        rows(list).first { (it as? TextView)?.text?.startsWith("User 201") == true }.performClick()
        idleUntil { first.isFinishing }
        assertEquals("201", SecureStorage.getConfig().getCurrentAccount().personalId)
        val restart = shadowOf(first).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The new account's screen reaches the hub as that account (not with the hub the former one made).
        theChatTabReachesTheBoundDesktop(second, hub)
        accountList(second).getButton(-3).performClick()
        (ShadowDialog.getLatestDialog() as MessageDialog).getButton(-1).performClick()
        idleUntil { second.isFinishing }
        assertNull(SecureStorage.getConfig().getCurrentAccount().personalId)
        assertTrue(SecureStorage.getLegacyStore().getWorkspaceAccount("201", AccountScope.GLOBAL)!!.requiresRebind)
        // Signed out, the header's menu no longer reads as connected through the account's desktop link.
        val signedOut = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.browser_connectors_empty), connectorsEntry(signedOut))
    }

    /** The title of the header menu's Connectors entry (the menu opened and closed again). */
    private fun connectorsEntry(main: MainActivity): String {
        header(main).layoutBound.apply { assertTrue(isShown) }.performClick()
        val menu = shadowOf(app).latestListPopupWindow
        return (0 until menu.listView!!.adapter.count).map { menu.listView!!.adapter.getItem(it) as PopMenuItem }
            .single { it.id == "connectors" }.title.also { menu.dismiss() }
    }

    @Test
    fun aRefreshAnsweredAfterASwitchKeepsTheNewAccountsSignInAndSavesTheOldOnes() {
        bind(204)
        // 205's sign-in runs out within the week, so the app's start refreshes it; the network is slow.
        server.accessLifetimeSeconds = 3600
        bind(205)
        server.accessLifetimeSeconds = 30L * 24 * 3600
        val store = SecureStorage.getLegacyStore()
        val old = store.getWorkspaceAccount("205", AccountScope.GLOBAL)!!.accessToken
        val kept = store.getWorkspaceAccount("204", AccountScope.GLOBAL)!!.accessToken
        server.refreshGate = CountDownLatch(1)
        val arrived = server.refreshesArrived
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { server.refreshesArrived > arrived }
        rows(accountList(main)).first { (it as? TextView)?.text?.startsWith("User 204") == true }.apply { assertTrue(isShown) }.performClick()
        idleUntil { main.isFinishing }
        server.refreshGate!!.countDown()
        idleUntil { TokenManager.tokenRepository.value.refreshing.get() == false }
        // 204 keeps its own sign-in; the refreshed tokens are 205's, for when the phone switches back.
        assertEquals(kept, SecureStorage.resolveAccount()!!.accessToken)
        assertNotEquals(old, store.getWorkspaceAccount("205", AccountScope.GLOBAL)!!.accessToken)
    }

    @Test
    fun onResumeTheOldNotesGoIntoTheOneStoredAccount() {
        bind(203)
        SecureStorage.getConfig().setLocalAccount(null, AccountScope.GLOBAL) {}
        val notes = InstanceCache.get(app).noteRepository()
        val noteId = runBlocking { notes.createNote("before accounts", "text") }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val target = ActiveChecks.settingsFor("203", AccountScope.GLOBAL, null)
        idleUntil { AccountStorage.parseLegacyImport(SecureStorage.getLegacyStore().loadState())?.completed == true }
        assertEquals(target.workspaceKey, AccountStorage.parseLegacyImport(SecureStorage.getLegacyStore().loadState())!!.target)
        assertNotNull(runBlocking { InstanceCache.getOrCreate(app, target).noteRepository().noteDao.getNoteById(noteId) })
    }
}
