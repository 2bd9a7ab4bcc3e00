/*
 * The recorder of one app files directory: its session store (manifests and WAV chunks under
 * files/recordings), the exporter that turns a session into one audio file (under
 * cache/recordings), and the per-session locks that recording, recovery and the WAV optimisation
 * share. getOrCreateInstance keeps one controller per files directory. isSessionRunning is what
 * the account code checks: account switches and new sign-ins are refused while a session runs.
 * The engine: startRecording opens a session and records the microphone (or, in PHONE_AUDIO mode,
 * the playback that playbackCapture's projection allows) into WAV chunks of the session; pause
 * closes the current chunk and resume opens the next, so the manifest lists what is on disk. The
 * screen hears of an automatic stop, an error, and a pause for lost audio focus with its resume.
 */
package unnamed

import ai.brironex.R
import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class RecordingController(val context: Context, val scope: CoroutineScope) {
    val sessionStore = RecordingSessionManager(
        File(context.filesDir, "recordings"),
        { System.currentTimeMillis() },
        { UUID.randomUUID().toString() },
    )

    /** 16 kHz mono 16-bit PCM, what the recorder records and WavFileWriter writes. */
    val format = AudioFormat(16000, android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, 2, 16384)

    val chunkMerger = RecordingExporter(
        File(context.cacheDir, "recordings"),
        sessionStore,
        format,
        object : CredentialsReader {
            override fun invoke(): String = context.getString(R.string.note_details_untitled)
        },
    )

    val mutex = SessionLockManager()

    private val state = MutableStateFlow(RecordingState.IDLE)
    val stateTracker: StateFlow<RecordingState> = state.asStateFlow()
    private val elapsed = MutableStateFlow(0L)
    /** Milliseconds recorded in the current session, pauses left out. */
    val elapsedTracker: StateFlow<Long> = elapsed.asStateFlow()

    /** The exported audio file of the last saved session (RecordingSaver sets it), shown by the bottom bar. */
    val savedFilePath = MutableStateFlow<String?>(null)

    /** The screen's callbacks: an automatic stop (at MAX_RECORDING_MS), an error, an interruption and a resume after one. */
    var pendingState: (() -> Unit)? = null
    var stateJobA: ((RecordingErrorCode) -> Unit)? = null
    var stateJobB: ((RecordingInterruption) -> Unit)? = null
    var playbackJob: (() -> Unit)? = null

    /** The projection a PHONE_AUDIO start records from; the service sets it before the start. */
    var playbackCapture: AudioEncoderState? = null

    private var session: RecordingSession? = null
    /** The mode of the session started last. */
    var mode: RecordingMode? = null
        private set
    /** The notes typed for the open session in the bottom bar. */
    private var noteText: String? = null
    private var audioRecord: AudioRecord? = null
    private var chunkWriter: WavFileWriter? = null
    private var chunkStartedAt = 0L
    private var captureJob: Job? = null
    private var autoStopReported = false
    /** Set while the session is paused by a loss of audio focus, until focus comes back. */
    private var interrupted = false
    private val audioManager = context.getSystemService(AudioManager::class.java)!!
    private val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setOnAudioFocusChangeListener { onAudioFocusChange(it) }
        .build()

    fun isRecording(): Boolean = state.value == RecordingState.RECORDING || state.value == RecordingState.PAUSED

    fun currentSession(): RecordingSession? = session

    /** The open session as the bottom bar shows it, or null. */
    fun getActiveRecordingSessionInfo(): AppConfig? = session?.let { AppConfig(it.sessionId, it.title, mode, noteText) }

    /** Keeps text as the notes of the open session; false when sessionId is not the open session. */
    fun updateRecordingNotes(sessionId: String, text: String): Boolean {
        if (session?.sessionId != sessionId) return false
        noteText = text
        return true
    }

    /**
     * Opens a session and starts its first chunk; false when a session is already open or the
     * recorder can't start (no RECORD_AUDIO permission, no microphone).
     */
    @Synchronized
    fun startRecording(language: TranscriptLanguage, mode: RecordingMode, vocabulary: List<Any?>, sourceContext: Any?): Boolean {
        if (state.value != RecordingState.IDLE) return false
        val now = System.currentTimeMillis()
        val opened = RecordingSession(UUID.randomUUID().toString(), context.getString(R.string.note_details_untitled), now, now, CompletionStatus.RECORDING, emptyList<SessionChunk>(), "", language, mode, "", null, null)
        session = opened
        this.mode = mode
        noteText = null
        autoStopReported = false
        elapsed.value = 0L
        if (!openChunk()) {
            session = null
            return false
        }
        isSessionRunning = true
        state.value = RecordingState.RECORDING
        // The microphone modes hold audio focus; phone audio records what others play.
        if (mode != RecordingMode.PHONE_AUDIO) audioManager.requestAudioFocus(focusRequest)
        return true
    }

    /** Closes the current chunk; the session stays open. */
    @Synchronized
    fun pause() {
        if (state.value != RecordingState.RECORDING) return
        closeChunk(CompletionStatus.PAUSED)
        state.value = RecordingState.PAUSED
    }

    /** Opens the session's next chunk; the session is no longer one that a loss of audio focus paused. */
    @Synchronized
    fun resume() {
        if (state.value != RecordingState.PAUSED) return
        interrupted = false
        if (openChunk()) {
            writeState(CompletionStatus.RECORDING)
            state.value = RecordingState.RECORDING
        }
    }

    /** Closes the last chunk and the session (state FINALIZING); the finished session, or null. */
    @Synchronized
    fun stop(): RecordingSession? {
        if (!isRecording()) return null
        if (state.value == RecordingState.RECORDING) closeChunk(CompletionStatus.FINALIZING) else writeState(CompletionStatus.FINALIZING)
        val finished = session
        session = null
        isSessionRunning = false
        interrupted = false
        audioManager.abandonAudioFocusRequest(focusRequest)
        state.value = RecordingState.IDLE
        return finished
    }

    /**
     * Losing audio focus (a call, another recorder) pauses a running session and tells the screen;
     * when focus comes back, the session it paused records again and the screen is told so.
     */
    private fun onAudioFocusChange(change: Int) {
        when (change) {
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                val paused = synchronized(this) {
                    if (state.value != RecordingState.RECORDING) return
                    pause()
                    interrupted = true
                    session
                } ?: return
                stateJobB?.invoke(RecordingInterruption(paused.sessionId, "audio_focus_loss", "focusChange=$change"))
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                synchronized(this) {
                    if (!interrupted || state.value != RecordingState.PAUSED) return
                    interrupted = false
                    resume()
                    if (state.value != RecordingState.RECORDING) return
                }
                playbackJob?.invoke()
            }
        }
    }

    private fun openChunk(): Boolean {
        val opened = session ?: return false
        val bufferSize = maxOf(AudioRecord.getMinBufferSize(format.sampleRateHz, format.channelMask, format.audioFormat) * 2, format.bytesPerSecond / 5)
        val record = runCatching { createAudioRecord(format, bufferSize) }.getOrNull() ?: return false
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return false
        }
        val file = File(sessionStore.getSessionDir(opened.sessionId), String.format("chunk_%04d.wav", opened.chunks.size + 1))
        val writer = runCatching { WavFileWriter(file, format).also { it.open() } }.onFailure { record.release() }.getOrThrow()
        record.startRecording()
        audioRecord = record
        chunkWriter = writer
        chunkStartedAt = System.currentTimeMillis()
        // The manifest lists the chunk from its start, so a recording killed before closeChunk is recovered in order.
        session = RecordingSession.copy(opened, chunkStartedAt, null, opened.chunks + SessionChunk(file.name, chunkStartedAt, chunkStartedAt, 0L, null, 0L, 0, true), 16)
        sessionStore.writeManifest(session!!)
        val recordedBefore = elapsed.value
        captureJob = scope.launch(Dispatchers.IO) {
            val buffer = ByteArray(bufferSize)
            while (true) {
                val read = record.read(buffer, 0, buffer.size)
                if (read < 0 && record.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    stateJobA?.invoke(RecordingErrorCode.RUNTIME_ERROR)
                    // The error ends the recording (the screen resets its bar and the service): the session is closed, for recovery.
                    scope.launch { stop() }
                }
                if (read < 0) break
                writer.writeSamples(read, buffer)
                elapsed.value = recordedBefore + writer.bytesWritten * 1000L / format.bytesPerSecond
                // The read that a pause or stop ended is kept, so a chunk closed within its first read is not left empty.
                if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) break
                // A session ends at the length the setup offers (three hours): the screen is told
                // once, and it stops and saves the recording.
                if (elapsed.value >= MAX_RECORDING_MS && !autoStopReported) {
                    autoStopReported = true
                    pendingState?.invoke()
                }
            }
        }
        return true
    }

    private fun createAudioRecord(format: AudioFormat, bufferSize: Int): AudioRecord {
        val projection = playbackCapture?.projection
        if (mode == RecordingMode.PHONE_AUDIO && projection != null) {
            val androidFormat = android.media.AudioFormat.Builder().setSampleRate(format.sampleRateHz)
                .setChannelMask(format.channelMask).setEncoding(format.audioFormat).build()
            return AudioRecord.Builder().setAudioFormat(androidFormat).setBufferSizeInBytes(bufferSize)
                .setAudioPlaybackCaptureConfig(AudioPlaybackCaptureConfiguration.Builder(projection).build()).build()
        }
        return AudioRecord(MediaRecorder.AudioSource.MIC, format.sampleRateHz, format.channelMask, format.audioFormat, bufferSize)
    }

    /** Stops the recorder, waits for the last samples to be written and gives the chunk its end and size in the manifest. */
    private fun closeChunk(status: CompletionStatus) {
        val record = audioRecord ?: return
        val writer = chunkWriter ?: return
        runCatching { record.stop() }
        runBlocking { captureJob?.join() }
        record.release()
        val bytes = writer.finish()
        audioRecord = null
        chunkWriter = null
        val opened = session ?: return
        val chunk = SessionChunk((writer.file as File).name, chunkStartedAt, System.currentTimeMillis(), bytes, null, 0L, 0, true)
        // A chunk that got no samples (its WAV header only) leaves the manifest: the export refuses a session listing one.
        session = RecordingSession.copy(opened, System.currentTimeMillis(), status, opened.chunks.dropLast(1) + listOfNotNull(chunk.takeIf { RecordingFileValidator.isValid(writer.file) }), 0)
        sessionStore.writeManifest(session!!)
    }

    private fun writeState(status: CompletionStatus) {
        val opened = session ?: return
        session = RecordingSession.copy(opened, System.currentTimeMillis(), status, null, 32)
        sessionStore.writeManifest(session!!)
    }

    companion object {
        /** The longest session, the three hours the recording setup offers. */
        const val MAX_RECORDING_MS = 3 * 60 * 60 * 1000L

        @JvmField
        @Volatile
        var isSessionRunning: Boolean = false

        /** Controllers by absolute files directory path. */
        @JvmField
        val sessionRegistry = LinkedHashMap<String, RecordingController>()

        /**
         * The controller of the application context's files directory (a workspace's context has
         * a folder of its own; the recordings are the app's), made on first use with the
         * application context; the scope of later callers is ignored.
         */
        @JvmStatic
        fun getOrCreateInstance(context: Context, scope: CoroutineScope): RecordingController =
            synchronized(sessionRegistry) {
                sessionRegistry.getOrPut(context.applicationContext.filesDir.absolutePath) { RecordingController(context.applicationContext, scope) }
            }
    }
}
