/*
 * Wraps a request body so each chunk that reaches the network reports cumulative bytes written.
 * Length, content type and the duplex and one-shot flags come straight from the wrapped body.
 */
package ai.brironex.data.sync

import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

class UploadProgressRequestBody(
    private val delegate: RequestBody,
    private val onStart: () -> Unit = {},
    private val onProgress: (bytesWritten: Long, totalBytes: Long) -> Unit
) : RequestBody() {
    override fun contentLength(): Long = delegate.contentLength()

    override fun contentType() = delegate.contentType()

    override fun isDuplex(): Boolean = delegate.isDuplex()

    override fun isOneShot(): Boolean = delegate.isOneShot()

    override fun writeTo(sink: BufferedSink) {
        // Fires on each writeTo call; the counter below is created per call, so a second write
        // restarts from zero.
        onStart()
        val totalBytes = contentLength()
        val countingSink = object : ForwardingSink(sink) {
            private var bytesWritten = 0L

            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                bytesWritten += byteCount
                // With a known length the count is clamped: total 1000 and 1024 counted reports
                // 1000. A length of 0 or -1 passes the raw count through.
                onProgress(
                    if (totalBytes > 0L) bytesWritten.coerceAtMost(totalBytes) else bytesWritten,
                    totalBytes
                )
            }
        }
        // The delegate writes into a buffer over the counting sink. The flush pushes the remaining
        // bytes through, so the last progress call happens before writeTo returns.
        val bufferedSink = countingSink.buffer()
        delegate.writeTo(bufferedSink)
        bufferedSink.flush()
    }
}
