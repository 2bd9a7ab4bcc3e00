package unnamed

import ai.brironex.data.remote.api.WechatDesktop
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.SyncServer

/** The WeChat forwarding desktop in Settings, against the hub stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class WechatForwardingJobTest {
    private val hub = SyncServer.shared().hub

    @Before
    fun bindThePhone() {
        signIn("42")
        hub.reset()
    }

    /** As the settings page's bridge call makes it: the hub's API and the bound account. */
    private fun settings(account: () -> String? = { "42" }) = WechatDesktopSync(WechatSettingsService.api, account)

    @Test
    fun theBoundDesktopComesFirstAndChoosingAnotherRebindsIt() = runBlocking {
        hub.addDesktop("pc-a", "Office PC", true)
        hub.addDesktop("pc-b", "Home PC", false)
        hub.wechatDesktopId = "pc-b"
        val settings = settings()
        settings.refresh()
        val loaded = settings.publicState.value
        assertEquals("pc-b", loaded.binding!!.deviceId)
        // The offline desktop is still the bound one, listed first.
        assertEquals(listOf(WechatDesktop("pc-b", "Home PC", false), WechatDesktop("pc-a", "Office PC", true)), loaded.devices)
        assertFalse(loaded.loading || loaded.error)

        settings.selectDesktop("pc-a")
        assertEquals("pc-a", hub.wechatDesktopId)
        val chosen = settings.publicState.value
        assertEquals("pc-a", chosen.binding!!.deviceId)
        assertTrue(chosen.binding!!.online)
        assertEquals(listOf("pc-b", "pc-a"), chosen.devices.map { it.id })
    }

    @Test
    fun failuresKeepTheListAndStaleOrForeignResultsAreDropped() = runBlocking {
        hub.addDesktop("pc-a", "Office PC", true)
        hub.addDesktop("pc-b", "Home PC", true)
        hub.wechatDesktopId = "pc-a"
        val settings = settings()
        settings.refresh()
        // Unknown and already bound desktops are not sent to the hub.
        settings.selectDesktop("pc-x")
        settings.selectDesktop("pc-a")
        assertEquals("pc-a", hub.wechatDesktopId)
        // A hub that is down: the choice fails, the binding and list stay as they were.
        hub.down = true
        settings.selectDesktop("pc-b")
        val failed = settings.publicState.value
        assertTrue(failed.error)
        assertFalse(failed.loading)
        assertEquals("pc-a", failed.binding!!.deviceId)
        assertEquals(2, failed.devices.size)
        hub.down = false
        // Another account signed in meanwhile: the state is cleared and nothing is loaded.
        var account = "42"
        val switching = settings { account }
        account = "43"
        switching.refresh()
        assertNull(switching.publicState.value.binding)
        assertTrue(switching.publicState.value.devices.isEmpty())
        // A disposed controller (the page closed) loads nothing.
        settings.disposed = true
        hub.wechatDesktopId = "pc-b"
        settings.refresh()
        assertEquals("pc-a", settings.publicState.value.binding!!.deviceId)
    }
}
