/*
 * Renders one page as a bitmap that fits the requested bounds. The page's original size is queried
 * first and a uniform scale is applied to both sides. The page handle is always closed afterwards,
 * whether or not rendering succeeds.
 */
package unnamed

import androidx.pdf.PdfDocument
import android.graphics.Bitmap
import android.util.Size
import kotlin.math.min

class ThumbnailLoader(private val source: ThumbnailSource) {

    suspend fun load(pageIndex: Int, maxWidth: Int, maxHeight: Int): Bitmap {
        val media = source as PdfDocument
        val originalSize = media.getPageInfo(pageIndex, 0L)
        // scale to fit within the requested bounds
        val scale = min(maxWidth.toFloat() / originalSize.width, maxHeight.toFloat() / originalSize.height)
        // Each side is kept at least 1 pixel, so a very small scale never yields a zero-size
        // target.
        val targetSize = Size(
            MathUtils2.roundToInt(originalSize.width * scale).coerceAtLeast(1),
            MathUtils2.roundToInt(originalSize.height * scale).coerceAtLeast(1)
        )
        val handle = PageHandle(media, pageIndex)
        var error: Throwable? = null
        try {
            return media.execute(ActionInvoker(null, handle, targetSize, media, 5))
        } catch (e: Throwable) {
            error = e
            throw e
        } finally {
            QrCodeHelper.closeWithSuppressed(handle, error)
        }
    }
}
