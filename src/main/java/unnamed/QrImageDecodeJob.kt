/*
 * The scanner's job for a picked gallery image: decodes the image, reads the QR code in it and
 * hands the text to the scanner; an image without a readable code shows a toast.
 */
package unnamed

import ai.brironex.ui.scan.ScanQRCodeActivity
import ai.brironex.R
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class QrImageDecodeJob(
    private val activity: ScanQRCodeActivity,
    private val uri: Uri,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // A failure in decoding the image or reading the QR code becomes a failure result.
        val decoded = runCatching {
            // Uses ImageDecoder from API 28 and the MediaStore bitmap call before that.
            val bitmap: Bitmap = if (Build.VERSION.SDK_INT >= 28) {
                val source = ImageDecoder.createSource(activity.contentResolver, uri)
                // Software pixels, so that the QR reader can read them.
                ImageDecoder.decodeBitmap(source) { decoder, _, _ -> decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE }
            } else {
                @Suppress("DEPRECATION")
                MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)
            }
            ResultUtils.decodeQrCode(bitmap)
        }
        // Only failures are logged; a blank decoded string takes the toast path without a log
        // entry.
        decoded.exceptionOrNull()?.let { AppLog.tree.w(it, "Failed to decode QR code from selected image") }
        val qrCodeContent = decoded.getOrNull()
        activity.showLoading(false)
        if (qrCodeContent != null && qrCodeContent.isNotBlank()) {
            activity.handleQrCodeScanned(qrCodeContent)
        } else {
            ToastUtils.showErrorToast(activity, activity.getString(R.string.scan_image_failed))
            // After a failed decode, the live analyzer, if there is one, is set active again.
            activity.qrCodeAnalyzer?.isActive = true
        }
        return Unit
    }
}
