package ai.brironex.service

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.model.NoteSource
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import stubs.server.AppApiServer
import unnamed.AudioFormat
import unnamed.AuthRepository
import unnamed.CompletionStatus
import unnamed.InstanceCache
import unnamed.QrPayloadParser
import unnamed.QueuedOutcome
import unnamed.RawQrPayload
import unnamed.RecordingController
import unnamed.RecordingMode
import unnamed.RecordingSaver
import unnamed.RecordingSession
import unnamed.RecordingSetupDialog
import unnamed.RecordingState
import unnamed.SaveOutcome
import unnamed.SecureStorage
import unnamed.SessionChunk
import unnamed.TranscriptLanguage
import unnamed.WavFileWriter

/**
 * Jobs 29, 30 and 32 as the service and the main screen join them: the notification's action
 * pauses and resumes a recording, the stop saves it as a meeting note, a recording left behind is
 * saved when the app starts, and a refused microphone starts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class RecordingJobsTest {
    private val app = RuntimeEnvironment.getApplication() as BrironexApp

    /** The microphone hears a steady signal, 10 ms of it about every 10 ms. */
    private fun feedMicrophone() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                val size = minOf(sizeInBytes, 320)
                for (i in 0 until size) audioData[offsetInBytes + i] = (i % 50).toByte()
                return size
            }
        })
    }

    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun theNotificationPausesAndResumesAndTheStopSavesAMeetingNote() {
        feedMicrophone()
        val workspace = InstanceCache.get(app)
        val controller = RecordingController.getOrCreateInstance(workspace.context, workspace.scope)
        assertTrue(controller.startRecording(TranscriptLanguage.CJK, RecordingMode.MEETING, emptyList(), null))
        awaitUntil { controller.elapsedTracker.value >= 2000 }
        val toggle = Intent(app, RecordingService::class.java).setAction("ai.brironex.service.RECORDING_TOGGLE_PAUSE")
        val service = Robolectric.buildService(RecordingService::class.java, toggle).create().startCommand(0, 1)
        assertEquals(RecordingState.PAUSED, controller.stateTracker.value)
        val paused = shadowOf(service.get()).lastForegroundNotification
        assertEquals(app.getString(R.string.action_resume), paused.actions.single().title.toString())
        service.withIntent(toggle).startCommand(0, 2)
        assertEquals(RecordingState.RECORDING, controller.stateTracker.value)
        val resumedAt = controller.elapsedTracker.value
        awaitUntil { controller.elapsedTracker.value >= resumedAt + 500 }

        var outcome: SaveOutcome? = null
        RecordingSaver.stopAndSave(workspace, {}, null) { _, result -> outcome = result }
        awaitUntil { outcome != null }
        val noteId = (outcome as QueuedOutcome).syncId
        val note = runBlocking { workspace.database().noteDao().getNoteById(noteId) }!!
        assertEquals(NoteSource.MeetingRecording.value, note.noteSource)
        // No AAC encoder on this host: the note keeps the merged WAV and its session waits for the optimisation.
        assertEquals(CompletionStatus.OPTIMIZATION_PENDING, controller.sessionStore.getManifestInProgress(noteId)!!.state)
        assertEquals("ai.brironex.service.RECORDING_MARK_FINALIZING", shadowOf(app).nextStartedService.action)
        assertEquals("ai.brironex.service.RECORDING_STOP_SESSION", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun anInterruptedRecordingBecomesANoteWhenTheAppStarts() {
        val workspace = InstanceCache.get(app)
        val store = RecordingController.getOrCreateInstance(workspace.context, workspace.scope).sessionStore
        val session = store.createSession("Standup")
        val chunk = store.getChunkFile(1, session.sessionId)
        WavFileWriter(chunk, AudioFormat(16000, 16, 2, 2, 4096)).apply { open(); writeSamples(32000, ByteArray(32000) { (it % 50).toByte() }); finish() }
        store.writeManifest(RecordingSession.copy(session, System.currentTimeMillis(), null, listOf(SessionChunk(chunk.name, 0, 1000, chunk.length(), null, 0, 0, true)), 23))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitUntil { runBlocking { workspace.database().noteDao().getNoteById(session.sessionId) } != null }
        val note = runBlocking { workspace.database().noteDao().getNoteById(session.sessionId) }!!
        assertEquals(NoteSource.MeetingRecording.value, note.noteSource)
        // The recovery stores the note first and marks the session afterwards.
        awaitUntil { store.getManifestInProgress(session.sessionId)?.state == CompletionStatus.OPTIMIZATION_PENDING }
        assertEquals(CompletionStatus.OPTIMIZATION_PENDING, store.getManifestInProgress(session.sessionId)!!.state)
    }

    @Test
    fun aRefusedMicrophoneStartsNoRecording() {
        val payload = QrPayloadParser.parse(AppApiServer.shared().issueScanToken(291)) as RawQrPayload
        val record = runBlocking { AuthRepository.getInstance().scanCodeLogin(payload.content) }.getOrThrow()
        SecureStorage.getConfig().setLocalAccount(record.accountId, record.region) {}
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(R.id.recording_capsule)!!.performClick()
        val setup = ShadowDialog.getLatestDialog() as RecordingSetupDialog
        setup.webView.callback.invoke(JSONObject().put("action", "start").put("language", "cjk").put("mode", "MEETING"))
        shadowOf(Looper.getMainLooper()).idle()
        // The system's permission screen answers; the microphone stays refused.
        val request = shadowOf(activity).nextStartedActivityForResult
        val names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_DENIED }))
        shadowOf(Looper.getMainLooper()).idle()
        val controller = RecordingController.getOrCreateInstance(app, InstanceCache.get(app).scope)
        assertEquals(RecordingState.IDLE, controller.stateTracker.value)
        assertFalse(RecordingController.isSessionRunning)
        assertNull(shadowOf(app).nextStartedService)
    }
}
