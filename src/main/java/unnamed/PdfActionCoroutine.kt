/*
 * Runs one of five jobs chosen by mode, casting target and payload to whatever that mode needs:
 * waiting for token expiry, sending a socket renewal, rendering a page thumbnail, rendering a grid
 * tile, or highlighting a link. In mode 1, index is checked against the renewer's generation. In
 * the rendering modes it selects the page or tile.
 */
package unnamed

import okhttp3.WebSocket
import android.graphics.Bitmap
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
            0 -> {
                // expires_at is read as seconds and turned into milliseconds. The wait is clamped
                // to at least 1 ms, so an expiry 5 s in the past still waits 1 ms before renewing.
                val waitMillis = (((payload as JSONObject).getLong("expires_at") * 1000L - System.currentTimeMillis())
                    .let { if (it < 1L) 1L else it })
                SuspendDelay.delayMillis(waitMillis)
                TokenRenewer.handleRenewal(target as TokenRenewer, index, null)
            }
            1 -> {
                val renewer = target as TokenRenewer
                val socket = payload as WebSocket
                val auth = renewer.auth
                try {
                    val result = auth.tokenSource.fetchToken(null) as ProfileEntry
                    // Sends only if no newer generation or socket has replaced this one and the
                    // source is still active; otherwise the fetched token is dropped silently.
                    if (renewer.generation == index && renewer.socket === socket && auth.tokenSource.isActive()) {
                        val accessToken = result.credentials.accessToken
                        val payload = JSONObject()
                            .put("type", "auth.renew")
                            .put("authorization", "Bearer ".concat(accessToken))
                            .toString()
                        // A refused send is thrown so the catch below reports it to handleRenewal,
                        // just like a fetch failure.
                        if (!socket.send(payload)) {
                            throw IllegalStateException("Check failed.")
                        }
                    }
                } catch (e: Exception) {
                    if (e !is CancellationException) {
                        TokenRenewer.handleRenewal(renewer, index, e)
                    }
                }
            }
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
                    val uiDispatcher = UiDispatchers.instance
                    val rect = link.bounds
                    val bounds = Bounds(rect.left, rect.top, rect.right, rect.bottom, index)
                    provider.showLinkHighlight(index, LinkHighlight(link.target, bounds))
                }
            }
        }
        return Unit
    }
}
