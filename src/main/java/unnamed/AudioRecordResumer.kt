/*
 * Restarts microphone capture after an interruption by regaining audio focus, building a fresh
 * AudioRecord from the manager's format, opening the next chunk file and writer, and storing them
 * all on the shared RecordingManager. State updates run on the Main dispatcher, while the read
 * loop is launched on IO in the manager's scope and kept as finalizeJob. Any failure along the way
 * is logged and ends in failRecording with persisted chunks kept.
 */
package unnamed

import android.media.AudioRecord
import android.media.MediaRecorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioRecordResumer(
    private val recorder: RecordingManager,
    private val request: RecordingSession,
) {
    suspend fun resume() {
        runCatching {
            if (!recorder.requestAudioFocus()) {
                error("Audio focus request failed while resuming")
            }
            val format = recorder.format
            // The buffer size is the larger of twice the platform minimum and 200 ms of audio,
            // e.g. 32000 bytes/s gives 6400.
            val bufferSize = maxOf(
                AudioRecord.getMinBufferSize(
                    format.sampleRateHz,
                    format.channelMask,
                    format.audioFormat,
                ) * 2,
                format.bytesPerSecond / 5,
            )
            val audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                format.sampleRateHz,
                format.channelMask,
                format.audioFormat,
                bufferSize,
            )
            // The recorder is released before throwing, because nothing else holds it yet.
            if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release()
                error("AudioRecord reinitialize failed, state=${audioRecord.state}")
            }
            val now = System.currentTimeMillis()
            // The index is bumped on the manager before the file is created, so each resume
            // attempt uses a new chunk number even if creation then fails.
            val chunkIndex = ++recorder.chunkIndex
            recorder.chunkStartMs = now
            val chunkWriter = try {
                val chunkFile = recorder.repository.createChunkFile(chunkIndex, request.sessionId)
                recorder.activeChunkFile = chunkFile
                ChunkWriter(file = chunkFile, format = format).also(ChunkWriter::start)
            } catch (e: Throwable) {
                // The writer failed, so the new recorder is released here rather than left open.
                audioRecord.release()
                throw e
            }
            // Writer and recorder are stored only after both were built, so the manager never
            // holds just one of a new pair.
            recorder.chunkWriter = chunkWriter
            recorder.audioRecord = audioRecord
            recorder.flushRequested.set(false)
            audioRecord.startRecording()
            // The last-write time starts at the chunk start, so elapsed time counts from this
            // resume.
            recorder.writeHealth?.lastWriteAt = now
            withContext(Dispatchers.Main) {
                recorder.clearRetryState()
                recorder.retryCount = 0
                recorder.setState(RecordingState.RECORDING)
            }
            // The read buffer matches the recorder's buffer size.
            val buffer = ByteArray(bufferSize)
            recorder.finalizeJob = recorder.scope.launch(Dispatchers.IO) {
                recorder.runRecordingLoop(buffer)
            }
        }.onFailure { throwable ->
            AppLogger.w(throwable, "Failed to resume recording after interruption")
            withContext(Dispatchers.Main) {
                recorder.failRecording(preservePersistedChunks = true)
            }
        }
    }
}
