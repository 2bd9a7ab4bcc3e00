/*
 * Renders one page tile through the renderer's remote service once any earlier job has finished,
 * then stores the bitmap in the tile holder and notifies the renderer. Cancellation is checked
 * before and after the remote call.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.DeadObjectException
import android.os.RemoteException
import android.util.Size
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

class PageBitmapLoader(
    private val job: Job?,
    private val renderer: PageRenderer,
    private val scale: Float,
    private val tileHolder: StateFlowSink
) { suspend fun run(scope: CoroutineScope) {
        val pageInfo = this.renderer.pageInfo
        val pageResult = this.renderer.pageResult
        if (this.job != null) {
            this.job.join()
        }
        scope.ensureActive()
        try {
            val request = this.renderer.request
            // Scales the page dimensions and rounds them; for example, a 600 by 800 page at scale
            // 1.5 gives 900 by 1200.
            val size = Size(
                (pageInfo.x * this.scale).roundToInt(),
                (pageInfo.y * this.scale).roundToInt()
            )
            val rect = Rect()
            val rectF: RectF = this.tileHolder.bounds as RectF
            // roundOut takes the smallest integer rectangle that contains the tile bounds, so 0.4
            // to 10.6 becomes 0 to 11.
            rectF.roundOut(rect)
            val remote = request.remote
            val bitmap: Bitmap = remote.call { remote.renderTile(rect, request, size) }
            // Checked again so that a bitmap finished after cancellation is never stored or
            // reported.
            scope.ensureActive()
            this.tileHolder.bitmap = bitmap

            renderer.callback(pageResult)
        } catch (re: RemoteException) {
            // only an unimplemented call or a dead renderer is reported; anything else is rethrown
            val message = re.message
            if ((message == null || !message.contains("unimplemented", true)) && re !is DeadObjectException) {
                throw re
            }
            var error =
                RecoverableError(EdgeSet("pageBitmapTile", 23, PageRange(pageResult, pageResult, 1)), re);
            renderer.emitter.emit(error);
        } catch (e: IllegalStateException) {
            // ignored
        }

    } }
