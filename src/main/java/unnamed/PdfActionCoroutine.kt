/*
 * Runs one of three jobs chosen by mode, casting target and payload to whatever that mode needs:
 * rendering a page thumbnail, rendering a grid tile, or highlighting a link. index selects the
 * page or tile.
 */
package unnamed

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import androidx.pdf.view.PdfView
import java.util.concurrent.CancellationException
import org.json.JSONObject

internal class PdfActionCoroutine(
    private val mode: Int,
    private val target: Any,
    private val index: Int,
    private val payload: Any,
) {
    suspend fun run(): Any? {
        when (mode) {
            // Modes 0 and 1 (the mobile connection socket's expiry wait and auth.renew) are ConnectionLoopTask's.
            2 -> {
                ThumbnailRenderer.renderPage(payload as ThumbnailRenderer, target as PdfView, index)
            }
            3 -> {
                val grid = payload as PageGridView
                val tile = target as ImageTileView
                try {
                    val renderer = grid.callbacks
                    val width = tile.contentWidth
                    val imageHeight = tile.imageHeight
                    val bitmapImage = renderer.invoke(index, width, imageHeight) as Bitmap
                    grid.bitmapCache.put(index, bitmapImage)
                    tile.imageView.setImageBitmap(bitmapImage)
                } catch (e: Exception) {
                    // Cancellation propagates. Other failures are logged, and the tile keeps its
                    // previous image.
                    if (e is CancellationException) {
                        throw e
                    }
                    Logger2.w(e, "pdf_thumbnail_failed")
                }
            }
            else -> {
                val provider = payload as PdfPageProvider
                val area = target as Bounds
                // Hit-tests the centre of the area; for example, left 10 and right 30 give x 20.
                val centerX = (area.left + area.right) / 2.0f
                val centerY = (area.top + area.bottom) / 2.0f
                val link = provider.findLinkAt(index, PagePoint(centerX, centerY, area.page)) as PageLink?
                if (link != null) {
                    val uiDispatcher = Dispatchers.Main
                    val rect = link.bounds
                    val bounds = Bounds(rect.left, rect.top, rect.right, rect.bottom, index)
                    provider.showLinkHighlight(index, LinkHighlight(link.target, bounds))
                }
            }
        }
        return Unit
    }
}
