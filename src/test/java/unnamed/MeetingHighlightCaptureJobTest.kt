package unnamed

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.R
import android.Manifest
import android.app.Activity
import android.os.Looper
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.SyncServer

/**
 * The screen's side of meeting highlights: during a meeting recording started from the Record tab, the
 * bottom bar's highlight button takes a photo with the system camera (PhotoCapture),
 * HighlightContext keeps it with the recording's meeting at its position, and the bar counts it;
 * the bottom bar's stop saves the meeting's note and the desktop imports the meeting with the photo
 * and the audio (RecordingSaver -> MeetingHighlights.schedulePublishWithRetry), in the recording's
 * own language also when the next meeting starts while it is saved.
 */
@RunWith(RobolectricTestRunner::class)
class MeetingHighlightCaptureJobTest {
    private val hub = SyncServer.shared().hub
    private val app get() = RuntimeEnvironment.getApplication() as BrironexApp

    /** The bar's highlight button: the system camera takes [photo], which the recording's meeting keeps; returns that session. */
    private fun takeAHighlightPhoto(activity: MainActivity, photo: ByteArray): String {
        activity.findViewById<android.view.View>(R.id.btn_capture_highlights)!!.apply { assertTrue(isShown) }.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        activity.meetingHighlightsCapture.photoCapture.photoFile!!.writeBytes(photo)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val session = activity.audioRecorderManager.currentSession()!!.sessionId
        waitFor { app.meetingHighlights.store.readMeeting(session)?.items?.size == 1 }
        return session
    }

    /** With the phone bound to desktop A, the Record tab's setup sheet starts a meeting recording (which takes that desktop's meeting); half a second in. */
    private fun recordAMeeting(): MainActivity {
        bindThePhoneToDesktopA(hub)
        feedMicrophone()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        val activity = startFromTheSetupSheet()
        waitFor { activity.audioRecorderManager.elapsedTracker.value >= 500 }
        return activity
    }

    @Test
    fun theHighlightButtonTakesAPhotoThatIsKeptWithTheMeeting() {
        val activity = recordAMeeting()
        val recorder = activity.audioRecorderManager
        shadowOf(Looper.getMainLooper()).idle()

        val session = takeAHighlightPhoto(activity, ByteArray(512) { 3 })
        val item = app.meetingHighlights.store.readMeeting(session)!!.items.single()
        assertEquals(DesktopKey("42", "pc-a"), app.meetingHighlights.store.readMeeting(session)!!.desktop)
        assertTrue(item.position >= 500)
        assertEquals(512L, app.meetingHighlights.store.getHighlightFile(session, item).length())
        waitFor { activity.meetingHighlightsCapture.results.value.size == 1 }
        assertEquals(1, activity.meetingHighlightsCapture.results.value.size)

        // The bottom bar's stop (saved as it is, the last of the finish sheet's choices) saves the
        // meeting's note, and its highlights and audio go to the bound desktop.
        stopAndSaveAs(activity, 3)
        val delivery = { runBlocking { app.noteRepository.noteDao.getNoteById(session) }?.config?.meetingHighlightsDelivery }
        waitFor { delivery() == NoteContent.Delivered }
        assertEquals(NoteContent.Delivered, delivery())
        // What the desktop imported: the recording's meeting, the photo at its position with its bytes, and the audio.
        val desktop = hub.desktops["pc-a"]!!
        val meeting = desktop.meetings.single()
        assertEquals(session, meeting.getString("recordingId"))
        val highlight = meeting.getJSONArray("highlights").getJSONObject(0)
        assertEquals(item.position, highlight.getLong("offsetMs"))
        assertArrayEquals(ByteArray(512) { 3 }, desktop.files[highlight.getString("path")])
        assertTrue(desktop.files[meeting.getJSONObject("audio").getString("path")]!!.isNotEmpty())
        // The recorded meeting takes no more photos.
        assertFalse(app.meetingHighlights.startMeeting(session, DesktopKey("42", "pc-a")))
        // The next meeting has no photos yet: the bar shows no count of the last one's.
        activity.findViewById<android.view.View>(R.id.tab_record)!!.apply { assertTrue(isShown) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        startFromTheSetupSheet(activity)
        assertTrue(activity.findViewById<android.view.View>(R.id.btn_view_highlights)!!.isShown)
        assertFalse(activity.findViewById<android.view.View>(R.id.highlights_count)!!.isShown)
        recorder.stop()
    }

    @Test
    fun highlightsTurnedOffWhileTheDesktopIsAskedOpenNoCamera() {
        val activity = recordAMeeting()
        // The highlight button, and before the desktop has said it takes highlights, the bar's
        // highlights button, which turns them off again.
        activity.findViewById<android.view.View>(R.id.btn_capture_highlights)!!.apply { assertTrue(isShown) }.performClick()
        activity.findViewById<android.view.View>(R.id.btn_view_highlights)!!.apply { assertTrue(isShown) }.performClick()
        waitFor(5) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
        assertNull(activity.meetingHighlightsCapture.request)
        activity.audioRecorderManager.stop()
    }

    @Test
    fun eachMeetingReachesTheDesktopInItsOwnLanguageWhenTheNextStartsWhileItIsSaved() {
        bindThePhoneToDesktopA(hub)
        feedMicrophone()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        /** The Record tab's setup sheet, its language picked as [language], starts a meeting, and the highlight button takes a photo. */
        fun recordAMeetingIn(language: TranscriptLanguage): String {
            activity.findViewById<android.view.View>(R.id.tab_record)!!.apply { assertTrue(isShown) }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val setup = ShadowDialog.getLatestDialog()
            setup.findViewById<android.view.View>(R.id.action_language)!!.apply { assertTrue(isShown) }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.apply { assertTrue(isShown) }.performItemClick(null, language.ordinal, language.ordinal.toLong())
            setup.findViewById<android.view.View>(R.id.recording_setup_save)!!.apply { assertTrue(isShown) }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return takeAHighlightPhoto(activity, ByteArray(16))
        }
        // Meeting A is recorded in another language; meeting B, in CJK, starts as soon as A's finish choice is made
        // (A's save waits a second to retry the m4a transcode this host cannot do, so B starts and stops before it ends).
        val first = recordAMeetingIn(TranscriptLanguage.OTHER)
        stopAndSaveAs(activity, 3)
        val second = recordAMeetingIn(TranscriptLanguage.CJK)
        stopAndSaveAs(activity, 3)
        val desktop = hub.desktops["pc-a"]!!
        waitFor { desktop.meetings.size == 2 }
        assertEquals(mapOf(first to "other", second to "cjk"), desktop.meetings.associate { it.getString("recordingId") to it.getString("language") })
    }

    /**
     * A domestic (CN) account's platform names its own hub, a second stand-in here, with its own
     * relay (the relay setting points at it); its meeting's photo and audio go to the desktop
     * through that hub, as its desktop binding did, and the desktop imports the meeting.
     */
    @Test
    fun aDomesticAccountsMeetingReachesItsDesktopThroughItsOwnHub() {
        val region = SyncServer.another()
        val relay = System.setProperty("brironex.relay.url", region.relay.url())
        try {
            hub.reset()
            SecureStorage.getMmkv().encode("cn_app_registration", """{"id":"app-1","key":"key-1"}""")
            val platform = DomesticPlatformConfig("cn-platform", 1, "cn-platform", region.baseUrl().trimEnd('/'), region.baseUrl().trimEnd('/'), "relay-01", setOf("mobile_binding"))
            signIn("52", AccountScope.CN, DeviceRef(platform, "pc-a"))
            bindThePhoneToDesktopA(region.hub, signIn42 = false)
            feedMicrophone()
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
            val activity = startFromTheSetupSheet()
            waitFor { activity.audioRecorderManager.elapsedTracker.value >= 500 }
            val session = takeAHighlightPhoto(activity, ByteArray(512) { 5 })
            stopAndSaveAs(activity, 3)
            val desktop = region.hub.desktops["pc-a"]!!
            waitFor { desktop.meetings.size == 1 }
            assertEquals(session, desktop.meetings.single().getString("recordingId"))
            val highlight = desktop.meetings.single().getJSONArray("highlights").getJSONObject(0)
            assertArrayEquals(ByteArray(512) { 5 }, desktop.files[highlight.getString("path")])
        } finally {
            System.setProperty("brironex.relay.url", relay)
            region.stop()
        }
    }
}
