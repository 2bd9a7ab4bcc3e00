package ai.brironex.update

import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.ui.scan.ScanQRCodeActivity
import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.MessageDialog
import org.robolectric.RuntimeEnvironment
import stubs.server.AppApiServer
import unnamed.DialogState
import unnamed.ErrorState
import unnamed.NoneState
import unnamed.ReleaseAvailable
import unnamed.UpToDateState
import unnamed.UpdateInfo
import unnamed.hubWithDesktopABound
import unnamed.waitFor

/**
 * The update check against the app service stand-in: a newer release is offered, the installed one
 * is "up to date" only when the user asked (the startup check stays quiet), and a broken answer is
 * an error only for the user's check. The launcher activity checks once at its start and offers a
 * newer release in the update dialog (the About dialog's check: HeaderJobsTest), also when a binding link
 * started it and it starts again in the bound account, and after the phone is turned while it is shown.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckJobTest {
    private val server = AppApiServer.shared()
    private val checker = UpdateViewModel(RuntimeEnvironment.getApplication() as Application).checker

    private fun check(force: Boolean): DialogState {
        checker.state.value = UpdateTestMarker
        checker.check(force)
        waitFor { checker.state.value !== UpdateTestMarker }
        return checker.state.value
    }

    private object UpdateTestMarker : DialogState

    @Test
    fun theMainScreenChecksAtItsStartAndOffersTheNewerRelease() {
        server.latestAndroidRelease = JSONObject().put("version", "3.31.0").put("notes", "Faster sync")
        // A new process: the start check has not run yet.
        UpdateViewModel.startupCheckStarted.set(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor(30) { (ShadowDialog.getLatestDialog() as? MessageDialog)?.isShowing == true }
        val offer = ShadowDialog.getLatestDialog() as MessageDialog
        assertEquals(activity.getString(R.string.update_title), offer.titleView.text.toString())
        assertEquals(activity.getString(R.string.update_version, "3.31.0"), offer.subtitleView.text.toString())
        server.latestAndroidRelease = null
    }

    @Test
    fun theOfferIsShownAgainWhenThePhoneIsTurned() {
        server.latestAndroidRelease = JSONObject().put("version", "3.31.0").put("notes", "Faster sync")
        UpdateViewModel.startupCheckStarted.set(false)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        fun offer() = (ShadowDialog.getLatestDialog() as? MessageDialog)?.takeIf { it.isShowing }
        waitFor(30) { offer() != null }
        val first = offer()!!
        // The screen is made again in landscape; the offer closes with the old one, unanswered.
        screen.configurationChange(Configuration(screen.get().resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        waitFor(10) { offer().let { it != null && it !== first } }
        assertNotNull(offer())
        assertEquals(screen.get().getString(R.string.update_version, "3.31.0"), offer()!!.subtitleView.text.toString())
        server.latestAndroidRelease = null
    }

    @Test
    fun newerReleasesAreOfferedAndTheUsersCheckHearsTheRest() {
        server.latestAndroidRelease = JSONObject().put("version", "3.31.0").put("notes", "Faster sync").put("notes_format", "markdown")
        assertEquals(ReleaseAvailable(UpdateInfo("3.31.0", "Faster sync", "markdown")), check(false))

        server.latestAndroidRelease = JSONObject().put("version", "3.30.4")
        assertEquals(NoneState, check(false))
        assertEquals(UpToDateState, check(true))

        server.latestAndroidRelease = JSONObject().put("notes", "no version")
        assertEquals(ErrorState(false), check(false))
        assertEquals(ErrorState(true), check(true))
        server.latestAndroidRelease = null
    }

    @Test
    fun aScreenStartedAgainInTheBoundAccountOffersTheReleaseItsStartFound() {
        hubWithDesktopABound()
        server.latestAndroidRelease = JSONObject().put("version", "3.31.0").put("notes", "Faster sync")
        UpdateViewModel.startupCheckStarted.set(false)
        // The phone's first start is a binding link: the scanner covers the screen while the start's check is answered.
        val link = "exampleapp://app/bind?scan_token=" + server.issueScanToken(240).replace(".", "%2E")
        val screen = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        val scan = shadowOf(screen.get()).nextStartedActivity
        screen.pause().stop()
        val scanner = Robolectric.buildActivity(ScanQRCodeActivity::class.java, scan).setup().get()
        waitFor(30) { scanner.isFinishing }
        // Back on the screen, which starts again in the bound account (the system then ends the first one).
        screen.restart().resume()
        val restart = shadowOf(screen.get()).nextStartedActivity
        screen.pause().stop().destroy()
        val bound = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        fun offer() = (ShadowDialog.getLatestDialog() as? MessageDialog)?.takeIf { it.isShowing }
        waitFor(30) { offer() != null }
        assertNotNull(offer())
        assertEquals(bound.getString(R.string.update_version, "3.31.0"), offer()!!.subtitleView.text.toString())
        server.latestAndroidRelease = null
    }
}
