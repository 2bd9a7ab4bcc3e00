/*
 * How a failed WAV to m4a transcode is judged and logged: whether trying again may help, and one
 * warning with the codec's diagnostics.
 */
package unnamed

import android.media.MediaCodec
import java.io.File
import java.io.InterruptedIOException

/** A recording export that failed for good; trying again would not help. */
class ExportFailure(message: String) : Exception(message)

public fun isRecoverableError(error: Throwable): Boolean = when (error) {
    is InterruptedException,
    is InterruptedIOException,
    is ExportFailure,
    is IllegalArgumentException,
    -> false
    is MediaCodec.CodecException -> error.isRecoverable || error.isTransient
    else -> true
}

public fun logTranscodeFailure(failure: Throwable, input: File, codecLabel: String?) {
    // Null for other throwables, so the message then holds "null" in that place.
    val detail = (failure as? MediaCodec.CodecException)?.let {
        "diagnosticInfo=${it.diagnosticInfo}, recoverable=${it.isRecoverable}, transient=${it.isTransient}"
    }

    AppLog.logger.warn(
        failure,
        buildString {
            append("WAV to m4a transcode failed; keeping WAV fallback. codec=")
            append(codecLabel)
            append(", ")
            append(detail)
            append(", wav=")
            append(input.absolutePath)
        },
    )
}
