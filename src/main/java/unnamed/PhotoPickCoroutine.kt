/*
 * Crops and renders a photo while holding the shared decode mutex, one decode at a time, and
 * records each non-null result's output path.
 */
package unnamed

import android.net.Uri

import kotlinx.coroutines.sync.withLock

class PhotoPickCoroutine(
    private val processor: DefaultPagePhotoProcessor,
    private val uri: Uri,
    private val polygon: Polygon,
    private val outputs: MutableSet<String>
) {
    suspend operator fun invoke(): PageCaptureResult? =
        DefaultPagePhotoProcessor.DECODE_MUTEX.withLock {
            processor.renderCropToFile(uri, polygon)?.also { outputs.add(it.outputPath) }
        }
}
