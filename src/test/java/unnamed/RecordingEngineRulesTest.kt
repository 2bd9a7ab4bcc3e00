package unnamed

import android.media.AudioManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/** The recording engine's rules: what the microphone gives lands in the session's chunks, one per recording stretch, and a loss of audio focus pauses the session until focus returns. */
@RunWith(RobolectricTestRunner::class)
class RecordingEngineRulesTest {
    @Test
    fun pauseClosesTheChunkAndResumeOpensTheNextUntilStopFinalizesTheSession() {
        val app = RuntimeEnvironment.getApplication()
        val samples = ByteArray(64000) { (it / 16000 + 1).toByte() }
        var offered = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                val size = minOf(sizeInBytes, samples.size - offered)
                if (size == 0) Thread.sleep(5)
                samples.copyInto(audioData, offsetInBytes, offered, offered + size)
                offered += size
                return size
            }
        })
        val controller = RecordingController.getOrCreateInstance(app, CoroutineScope(SupervisorJob() + Dispatchers.IO))
        assertTrue(controller.startRecording(TranscriptLanguage.CJK, RecordingMode.MEETING, emptyList(), null))
        assertFalse(controller.startRecording(TranscriptLanguage.CJK, RecordingMode.MEETING, emptyList(), null))
        assertTrue(RecordingController.isSessionRunning)
        val deadline = System.currentTimeMillis() + 20_000
        while (controller.elapsedTracker.value < 2000 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        controller.pause()
        assertEquals(RecordingState.PAUSED, controller.stateTracker.value)
        assertEquals(2000L, controller.elapsedTracker.value)
        // The resumed chunk hears the samples again (a chunk with none is not listed).
        offered = 0
        controller.resume()
        assertEquals(RecordingState.RECORDING, controller.stateTracker.value)
        while (controller.elapsedTracker.value <= 2000L && System.currentTimeMillis() < deadline) Thread.sleep(10)
        val session = controller.stop()!!
        assertFalse(RecordingController.isSessionRunning)
        val dir = controller.sessionStore.getSessionDir(session.sessionId)
        val manifest = RecordingSessionManager.readManifest(File(dir, "manifest.properties"))!!
        assertEquals(CompletionStatus.FINALIZING, manifest.state)
        val chunks = manifest.chunks.map { (it as SessionChunk).fileName }
        assertEquals(listOf("chunk_0001.wav", "chunk_0002.wav"), chunks)
        assertArrayEquals(samples, File(dir, chunks[0]).readBytes().copyOfRange(44, 44 + samples.size))
    }

    @Test
    fun losingAudioFocusPausesTheSessionAndItsReturnResumesIt() {
        val app = RuntimeEnvironment.getApplication()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(5)
                return minOf(sizeInBytes, 320)
            }
        })
        val controller = RecordingController.getOrCreateInstance(app, CoroutineScope(SupervisorJob() + Dispatchers.IO))
        var interruption: RecordingInterruption? = null
        var resumed = false
        controller.stateJobB = { interruption = it }
        controller.playbackJob = { resumed = true }
        assertTrue(controller.startRecording(TranscriptLanguage.CJK, RecordingMode.MEETING, emptyList(), null))
        // Each chunk hears samples before it is closed (a chunk with none is not listed).
        fun heard(before: Long) { while (controller.elapsedTracker.value == before) Thread.sleep(5) }
        heard(0)
        val focus = shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertEquals(RecordingState.PAUSED, controller.stateTracker.value)
        assertEquals(controller.currentSession()!!.sessionId, interruption!!.sessionId)
        assertFalse(resumed)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(RecordingState.RECORDING, controller.stateTracker.value)
        assertTrue(resumed)
        heard(controller.elapsedTracker.value)
        assertEquals(2, controller.stop()!!.chunks.size)
    }
}
