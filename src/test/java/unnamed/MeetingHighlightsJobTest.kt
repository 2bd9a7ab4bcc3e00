package unnamed

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.db.entity.NoteConfig
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.NoteSource
import ai.brironex.data.model.SyncStatus
import android.net.Uri
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.SyncServer

/**
 * The retry of a failed highlight delivery, through the app's MeetingHighlights
 * (BrironexApp.meetingHighlights), the relay link and the hub's files endpoint of the stand-ins
 * (DesktopHub, DesktopRelay); the highlight itself (the photo taken from the bottom bar during a meeting,
 * imported by the desktop) is MeetingHighlightCaptureJobTest. The retry starts from the
 * row's sync icon on the main screen, as does the retry of a recording whose processing on the
 * desktop failed (MeetingNoteSync over the relay).
 */
@RunWith(RobolectricTestRunner::class)
class MeetingHighlightsJobTest {
    private val hub = SyncServer.shared().hub
    private val app get() = RuntimeEnvironment.getApplication() as BrironexApp

    @Before
    fun bindThePhoneToADesktop() = bindThePhoneToDesktopA(hub)

    private fun <T> onAppScope(block: suspend () -> T): T = runOnScope(app.applicationScope, block)

    private fun delivery(noteId: String) = runBlocking { app.noteRepository.noteDao.getNoteById(noteId)?.config?.meetingHighlightsDelivery }

    /** The sync icon the note's row shows in the list. */
    private fun rowStatus(noteId: String) =
        NoteItem.fromEntity(runBlocking { app.noteRepository.noteDao.getNoteById(noteId)!! }, fallbackTitle = "").listSyncStatus(false)

    /** A meeting recording of session with one highlight photo, its note saved as SaveRecordingNoteCoroutine saves one with highlights. */
    private fun recordMeetingWithAPhoto(session: String, photo: ByteArray): MeetingHighlights {
        val highlights = app.meetingHighlights
        val desktop = highlights.current()!!
        assertEquals(DesktopKey("42", "pc-a"), desktop)
        assertTrue(highlights.startMeeting(session, desktop))
        val taken = File(app.cacheDir, "IMG_1.jpg").apply { writeBytes(photo) }
        val item = highlights.store.saveHighlight(session, desktop, "IMG_1.jpg", "image/jpeg", 65_000L,
            fromFile(taken), UriStreamOpener(app.contentResolver, Uri.fromFile(taken)))
        assertTrue(highlights.store.getHighlightFile(session, item).readBytes().contentEquals(photo))
        val audio = File(app.filesDir, "$session.m4a").apply { writeBytes(ByteArray(2048) { 7 }) }
        NoteFileUtils.getNoteFile(app, session).writeText("Budget: agreed")
        runBlocking {
            app.noteRepository.noteDao.insertNote(NoteEntity(noteId = session, relativePath = "notes/$session",
                absolutePath = audio.path, noteType = "Meeting", noteSource = NoteSource.MeetingRecording.value, title = "Weekly",
                restrictions = listOf("sync"), config = NoteConfig(RecordingMode.MEETING, NoteContent.Pending)))
        }
        return highlights
    }

    /**
     * The desktop's meeting note [desktopNote] of the phone's synced recording [recording], whose processing failed; the
     * main screen started, once the recording's row reads so. Gives the desktop's note and the screen.
     */
    private fun aFailedRecordingOnTheScreen(desktopNote: String, recording: String, title: String): Pair<JSONObject, ActivityController<MainActivity>> {
        val meeting = JSONObject().put("noteId", desktopNote).put("noteType", "Meeting").put("noteSource", "MeetingRecording")
            .put("createdAt", System.currentTimeMillis()).put("mobileUploadId", recording).put("processStatus", "failed")
        hub.desktops["pc-a"]!!.notes[desktopNote] = meeting
        runBlocking {
            app.noteRepository.noteDao.insertNote(NoteEntity(noteId = recording, relativePath = "notes/$recording", absolutePath = "/notes/$recording.m4a",
                noteType = "Meeting", noteSource = NoteSource.MeetingRecording.value, title = title, modifiedDate = 1L, syncDate = 2L))
        }
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        fun rowText() = noteRow(screen.get(), recording).binding.tvSyncStatus.text.toString()
        waitFor { rowText() == screen.get().getString(R.string.audio_processing_failed) }
        assertEquals(screen.get().getString(R.string.audio_processing_failed), rowText())
        return meeting to screen
    }

    @Test
    fun aRecordingWhoseDesktopProcessingFailedIsProcessedAgainFromTheRowsSyncIcon() {
        val (meeting, screen) = aFailedRecordingOnTheScreen("m-1", "rec-1", "Standup")
        val main = screen.get()
        fun rowText() = noteRow(main, "rec-1").binding.tvSyncStatus.text.toString()
        noteRow(main, "rec-1").binding.layoutSyncStatus.performClick()
        waitFor { rowText() == main.getString(R.string.audio_processing) }
        assertEquals(main.getString(R.string.audio_processing), rowText())
        assertEquals("processing", meeting.getString("processStatus"))
        screen.pause().stop().destroy()
    }

    @Test
    fun aRecordingTheDesktopProcessedAgainByItselfReadsSyncedWhenTheScreenIsBack() {
        val (meeting, screen) = aFailedRecordingOnTheScreen("m-2", "rec-2", "Review")
        fun rowText() = noteRow(screen.get(), "rec-2").binding.tvSyncStatus.text.toString()
        // The desktop processes it again by itself while the user is away from the screen.
        screen.pause().stop()
        meeting.put("processStatus", "success")
        screen.restart().resume()
        waitFor { rowText() == screen.get().getString(R.string.sync_status_synced) }
        assertEquals(screen.get().getString(R.string.sync_status_synced), rowText())
        assertEquals(false, noteRow(screen.get(), "rec-2").binding.ivRetry.isShown)
        screen.pause().stop().destroy()
    }

    @Test
    fun aFailedDeliveryIsRetriedFromTheRowsSyncIconAndADeliveredOneIsNotSentAgain() {
        val highlights = recordMeetingWithAPhoto("session-2", byteArrayOf(1, 2, 3))
        hub.desktops["pc-a"]!!.meetingHighlights = false
        highlights.schedulePublishWithRetry("session-2", "42", "session-2", null)
        waitFor { delivery("session-2") == NoteContent.Failed }
        assertEquals(SyncStatus.Failed, rowStatus("session-2"))
        assertTrue(hub.desktops["pc-a"]!!.meetings.isEmpty())

        // The row's sync icon on the main screen retries the delivery.
        hub.desktops["pc-a"]!!.meetingHighlights = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        noteRow(main, "session-2").binding.layoutSyncStatus.performClick()
        waitFor { delivery("session-2") == NoteContent.Delivered }
        assertEquals(SyncStatus.Synced, rowStatus("session-2"))
        assertTrue(onAppScope { highlights.retryDelivery("session-2") })
        assertEquals(1, hub.desktops["pc-a"]!!.meetings.size)
    }
}
