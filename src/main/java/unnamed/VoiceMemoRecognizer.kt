/*
 * Feeds recorded audio to an Android SpeechRecognizer through a pipe and turns its listener
 * callbacks into outcomes for the callback. Senders put byte chunks into the channel, pump copies
 * them into the pipe, and bytesWritten counts them. checkEnoughAudio compares that count with what
 * is still unread on audioStream. finish is the single teardown path that delivers the final
 * outcome.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.invoke
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

internal class VoiceMemoRecognizer(
  val context: Context,
  val scope: CoroutineScope,
  val format: AudioFormatConfig,
  val locale: String,
  val installedTagIds: List<Long>,
  val callback: NoteAction,
) : RecognitionListener {
  /**
   * Bounded to 32 chunks, so senders suspend once the pipe writer falls that far behind.
   */
  val channel = Channel<ByteArray>(capacity = 32)
  val started = AtomicBoolean(false)
  val bytesWritten = AtomicLong()
  var recognizer: SpeechRecognizer? = null
  var audioStream: ParcelFileDescriptor.AutoCloseInputStream? = null
  var pipeDescriptor: ParcelFileDescriptor? = null
  var enoughAudio = false
  var resultJob: Job? = null
  var timeoutJob: Job? = null

  @Volatile
  var cancelled = false
  var stopRequested = false

  @Volatile
  var closed = false

  // Writes queued audio chunks into the pipe the recognizer reads from.
  suspend fun pump(descriptor: ParcelFileDescriptor) {
    val iterator = channel.iterator()

    try {
      while (iterator.hasNext()) {
        val chunk = iterator.next()
        var offset = 0

        // Os.write may write only part of a chunk, so offset advances until all of it is in the
        // pipe; a 1000-byte write into a 4096-byte chunk leaves 3096 bytes to go.
        while (offset < chunk.size) {
          try {
            val written = Os.write(
              descriptor.fileDescriptor,
              chunk,
              offset,
              chunk.size - offset,
            )

            offset += written
            bytesWritten.addAndGet(written.toLong())
          } catch (err: ErrnoException) {
            // EAGAIN or EINTR is retried after 10 ms at the same offset; any other errno stops
            // pumping and is reported as Failure.
            if (err.errno == OsConstants.EAGAIN || err.errno == OsConstants.EINTR) {
              delay(10)
              continue
            }

            throw err
          }
        }
      }
      // Closing the write end after the last chunk signals end of input to the reading side.
      Dispatchers.Main { runCatching { descriptor.close() } }
    } catch (err: ErrnoException) {
      Dispatchers.Main { callback(Failure(err)) }
    } catch (err: IOException) {
      Dispatchers.Main { callback(Failure(err)) }
    }
  }

  fun firstResult(bundle: Bundle?): String = bundle
    ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
    ?.firstOrNull()
    .orEmpty()

  /**
   * The closed flag makes teardown and notification happen at most once, even when several
   * callbacks end the session.
   */
  fun finish(outcome: RecognitionOutcome? = null) {
    if (closed) {
      return
    }

    closed = true
    timeoutJob?.cancel()
    resultJob?.cancel()
    channel.cancel()
    runCatching { pipeDescriptor?.close() }
    runCatching { audioStream?.close() }
    runCatching { recognizer?.destroy() }

    if (outcome != null) {
      callback(outcome)
    }
  }

  // True once the recognizer has read part of the audio written to the pipe.
  fun checkEnoughAudio(): Boolean = enoughAudio || runCatching {
    // With 3200 bytes written and 1200 unread, 1200 < 3200 means the recognizer consumed audio.
    // With no stream, available equals expected, giving false. True is latched in enoughAudio, and
    // an exception counts as false.
    val expected = bytesWritten.get()
    val available = audioStream?.available()?.toLong() ?: expected
    available < expected
  }.also { result ->
    enoughAudio = result.getOrElse { false }
  }.getOrDefault(false)

  override fun onBeginningOfSpeech() = Unit

  override fun onBufferReceived(buffer: ByteArray?) = Unit

  override fun onEndOfSegmentedSession() {
    finish(
      if (stopRequested && (bytesWritten.get() == 0L || checkEnoughAudio())) {
        CompletedOutcome
      } else {
        NoResult
      },
    )
  }

  override fun onEndOfSpeech() = Unit

  override fun onError(errorCode: Int) {
    Logger.d("On-device voice memo recognition ended with error: %d", errorCode)
    finish(
      when (errorCode) {
        // Only language errors become ErrorOutcome, and codes other than no-match and timeout
        // become NoResult.
        SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED, SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE -> ErrorOutcome
        SpeechRecognizer.ERROR_NO_MATCH,
        SpeechRecognizer.ERROR_SPEECH_TIMEOUT,
        -> {
          if (stopRequested && (bytesWritten.get() == 0L || checkEnoughAudio())) {
            CompletedOutcome
          } else {
            NoResult
          }
        }

        else -> NoResult
      },
    )
  }

  override fun onEvent(eventType: Int, params: Bundle?) = Unit

  override fun onPartialResults(partialResults: Bundle?) {
    // Partials wait until written audio has been read, and each reported partial cancels the
    // timeout.
    if (closed || !checkEnoughAudio()) {
      return
    }

    timeoutJob?.cancel()
    callback(PartialOutcome(text = firstResult(partialResults)))
  }

  override fun onReadyForSpeech(params: Bundle?) {
    timeoutJob?.cancel()

    if (!closed) {
      callback(ReadyOutcome)
    }
  }

  override fun onResults(results: Bundle?) {
    if (closed) {
      return
    }

    finish(
      if (checkEnoughAudio()) {
        FinalOutcome(firstResult(results))
      } else {
        NoResult
      },
    )
  }

  override fun onRmsChanged(rmsdB: Float) = Unit

  override fun onSegmentResults(segmentResults: Bundle) {
    if (closed) {
      return
    }

    timeoutJob?.cancel()

    // A segment that arrives before any audio was consumed ends the whole session.
    if (!checkEnoughAudio()) {
      finish(NoResult)
      return
    }

    callback(SegmentOutcome(text = firstResult(segmentResults)))
  }
}
