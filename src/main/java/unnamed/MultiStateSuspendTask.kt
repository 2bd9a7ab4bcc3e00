/*
 * Holds three independent suspend routines that share no state. The first removes a pending key
 * across a graph of connections. The second applies a fit-width layout once page dimensions load.
 * The third rebuilds audio capture after an interruption, publishing the new recorder, segment
 * file and writer on the controller before launching a background job, and reports any failure on
 * the main thread.
 */
package unnamed

import androidx.pdf.PdfDocument
import android.media.AudioRecord
import androidx.pdf.view.PdfView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CancellationException

internal class MultiStateSuspendTask {

    /**
     * Removes key here and then in every connected peer, switching to each peer's context for its
     * call. The recursion ends, even through cycles, because a repeat visit finds the key already
     * removed and returns early.
     */
    suspend fun runRemoteCleanup(
        connection: RemoteConnection,
        key: Any?,
    ) {
        val pendingCalls = connection.pendingCalls
        if (!pendingCalls.remove(key)) {
            return
        }

        // Propagate the removal to every known connection on its own context.
        for (handle in connection.connectionsById.values.toList()) {
            val target = handle.connection
            withContext(target.context) {
                runRemoteCleanup(target, key)
            }
        }
        // If nothing is pending after removal, the key's channel is dropped and the connection
        // closed; otherwise the remaining work for this key is flushed.
        if (pendingCalls.isEmpty()) {
            connection.channelsById.remove(key)
            connection.close("remote_connection_closed")
        } else {
            RemoteConnection.flushPending(connection, key)
        }
    }

    suspend fun runFitWidth(
        pageSource: DelegateSource,
        pageIndex: Int,
        fragment: PdfReaderFragment,
        renderer: ThumbnailRenderer,
        view: PdfView,
    ) {
        try {
            // The page size is loaded with offset 0. CancellationException is rethrown so
            // cancellation still propagates, while any other failure is only logged.
            val pageSize: PdfDocument.PageInfo = (pageSource as PdfDocument).getPageInfo(pageIndex, 0L)
            // Only apply when the renderer has not been replaced meanwhile.
            if (fragment.currentRenderer === renderer) {
                PdfReaderFragment.applyFitWidth(view, pageIndex, pageSize.width, pageSize.height)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.w(e, "pdf_fit_width_failed")
        }
    }

    suspend fun runRecordingResume(
        controller: RecordingController,
        session: RecordingSession,
    ) {
        val result = runCatching {
            if (!controller.requestAudioFocus()) {
                throw IllegalStateException("Audio focus request failed while resuming")
            }

            val recordingConfig = controller.settings
            var resumedBufferSize = controller.bufferSize
            // A non-positive stored size is replaced by the larger of twice the platform minimum
            // buffer size and one fifth of the configured byte rate.
            if (resumedBufferSize <= 0) {
                resumedBufferSize = Math.max(AudioRecord.getMinBufferSize(16000, 16, 2) * 2, recordingConfig.byteRate / 5)
            }

            val resumedAudioRecord = controller.createAudioRecord(
                session.audioSource,
                resumedBufferSize,
            )
            // Any state other than 1 aborts the resume; the recorder is released before throwing
            // so it is not left allocated.
            if (resumedAudioRecord.state != 1) {
                resumedAudioRecord.release()
                throw IllegalStateException("AudioRecord reinitialize failed, state=${resumedAudioRecord.state}".toString())
            }

            val resumedAt = System.currentTimeMillis()
            // Each resume writes to a new segment file, numbered by the incremented segment
            // counter.
            val segmentIndex = ++controller.segmentIndex
            controller.segmentStartedAt = resumedAt
            val resumedWavWriter = try {
                val segmentFile: File = controller.storage.createSegmentFile(segmentIndex, session.id)
                controller.segmentFile = segmentFile
                WavFileWriter(segmentFile, recordingConfig).apply { open() }
            } catch (e: Exception) {
                resumedAudioRecord.release()
                throw e
            }
            controller.wavWriter = resumedWavWriter
            controller.audioRecord = resumedAudioRecord
            controller.interrupted.set(false)
            resumedAudioRecord.startRecording()
            controller.durationTracker?.let { tracker ->
                tracker.resumedAt = resumedAt
            }

            withContext(Dispatchers.Main) {
                controller.handleInterruption(resumedAt)
            }

            val buffer = ByteArray(resumedBufferSize)
            val chunkSink = controller.chunkSink
            val recorderScope = controller.scope
            controller.captureJob = recorderScope.launch(Dispatchers.IO) {
                controller.transcodeChunks(buffer, chunkSink)
            }
        }

        // Every exception thrown above, including the focus and recorder checks, is logged and
        // reported through onResumeFailed on the main thread, and none is rethrown.
        result.exceptionOrNull()?.let { cause ->
            AppLogger.w(cause, "Failed to resume recording after interruption")
            withContext(Dispatchers.Main) {
                controller.onResumeFailed()
            }
        }
    }
}
