/*
 * Makes a circle-cropped copy of the drawable held in an earlier draw result. transform gets a
 * bitmap and crops it once for each entry in the shape list. It then wraps the last bitmap in a
 * new draw result that keeps the old sampled flag, source and cache key.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class CircleCropTransformation(
    private val request: ImageLoaderEngine,
    private val drawResult: DrawResult,
    private val imageOptions: ImageOptions,
    private val transformations: List<CropShape>,
    private val interceptor: CropInterceptor,
    private val contextHolder: CropContext
) {
    suspend fun CoroutineScope.transform(): DrawResult {
        val drawable = drawResult.drawable
        var bitmap = if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            // A null config counts as ARGB_8888. The drawable's own bitmap is used as is only when
            // its config is supported; otherwise the drawable is redrawn with the requested
            // config, size and scale.
            if ((bitmap.config ?: Bitmap.Config.ARGB_8888) in BitmapConfigs.supported) bitmap
            else BitmapConversion.fromDrawable(drawable, imageOptions.config, imageOptions.size, imageOptions.scale, imageOptions.allowInexactSize)
        } else {
            BitmapConversion.fromDrawable(drawable, imageOptions.config, imageOptions.size, imageOptions.scale, imageOptions.allowInexactSize)
        }
        for (transformation in transformations) {
            // Crop the bitmap to a circle centred on the original image
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            val size = minOf(bitmap.width, bitmap.height)
            val radius = size / 2f
            val output = Bitmap.createBitmap(size, size, bitmap.config ?: Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            canvas.drawCircle(radius, radius, radius, paint)
            // SRC_IN keeps bitmap pixels only where the circle is already painted, so the circle
            // must be drawn first.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            // For a 200x100 bitmap, size is 100 and radius is 50, so the bitmap is drawn at x =
            // -50, y = 0, which trims 50 px from each side.
            canvas.drawBitmap(bitmap, radius - bitmap.width / 2f, radius - bitmap.height / 2f, paint)
            bitmap = output
            ensureActive()
        }
        return DrawResult(BitmapDrawable(contextHolder.context.resources, bitmap), drawResult.sampled, drawResult.source, drawResult.cacheKey)
    }
}
